/*
 * Stand-in for the old android.syncml.pim vCard API, which Android no longer ships:
 * collects the vCards that VCardParser reads.
 */
package android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {
    public List<VNode> vNodeList = new ArrayList<VNode>();
}
