/*
 * Stand-in for the old android.syncml.pim vCard API, which Android no longer ships:
 * one vCard, as the list of its properties in the order they were read.
 */
package android.syncml.pim;

import java.util.ArrayList;

public class VNode {
    public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
