package com.samsung.tectiles2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a list of data strings.
 * Can be used with Intent.
 */
public class TectileData implements Parcelable {
	/**
	 * Always five entries after construction or parceling. Slots that are not given are "".
	 */
	String[] tectileData;	// data. up to 5 strings.
	
	Action mAction = null;
	
	/**
	 * Returned to adapters through getItemViewType, so it must stay below their view type count.
	 */
	int view_type = 1;
	
	/** Sets TectileData item */
	public TectileData(String d0) {
		tectileData = new String[5];
		tectileData[0] = d0;
		for(int i=1;i<5;i++){ tectileData[i] = "";}
		
		view_type = 1;
	}
	public void setAction(Action action) { mAction = action;	}
	public Action getAction() { return mAction;	}
	
	public TectileData(String d0, String d1) {
		this(d0);	// call constructor with 1 parameter
		tectileData[1] = d1;
	}
	public TectileData(String d0, String d1, String d2) {
		this(d0,d1);	// call constructor with 2 parameters
		tectileData[2] = d2;		
	}
	
	public TectileData(String d0, String d1,	String d2, String d3) {
		this(d0,d1,d2);	// call constructor with 3 parameters
		tectileData[3] = d3;
	}
	public TectileData(String d0, String d1,	String d2, String d3, String d4) {
		this(d0,d1,d2, d3);	// call constructor with 4 parameters
		tectileData[4] = d4;
	}
	public TectileData(String d0, String[] d) {
		this(d0);	// call constructor with 1 parameter
		// Copies at most four strings, into slots 1 to 4. For example, a six-element d fills the
		// slots from d[0] to d[3] and drops the rest.
		int len = (d.length < 4) ? d.length : 4;
		for(int i=0;i<len;i++) {
			tectileData[i+1] = d[i];
		}
	}
	
	/**
	 * i must be 0 to 4.
	 */
	public void setData(int i, String data) { tectileData[i] = data; }

	public String getData1(){ return tectileData[0];}
	public String getData2(){ return tectileData[1];}
	public String getData3(){ return tectileData[2];}
	public String getData4(){ return tectileData[3];}
	public String getData5(){ return tectileData[4];}
	
	public void setViewType(int vType){view_type = vType;}
	public int getViewType(){return view_type;}
	
	@Override
	public int describeContents() {	return 0;}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeInt(getViewType());
		dest.writeStringArray(tectileData);
		if(mAction != null) {
			// Write id
			int id = mAction.getId();
			if(id >= 0) {
				dest.writeInt(id);
			}
			else {
				// The reader stops at -1, so nothing more is written.
				dest.writeInt(-1);
				return;
			}
			
			// Write params; the reader always reads the count, then the array
	      int i = mAction.getLength();
	      dest.writeInt(i);
	      String[] p = mAction.getParams();
	      if(p != null) {
	      	dest.writeStringArray(p);
	      }
		}
		else {
			dest.writeInt(-1);
		}
	}
	
	public static final Parcelable.Creator<TectileData> CREATOR
	= new Parcelable.Creator<TectileData>() {
		 public TectileData createFromParcel(Parcel in) {
			 return new TectileData(in);
		 }
		 public TectileData[] newArray(int size){
			 return new TectileData[size];
		 }
	};
	
	public TectileData(Parcel in) {
		readFromParcel(in);
		
	}
	
	private void readFromParcel(Parcel in) {
		// Sized to 5 before reading, because readStringArray into an existing array requires a
		// matching length.
		tectileData = new String[5];
		setViewType(in.readInt());
		in.readStringArray(tectileData);
		
		int id = in.readInt();
		// A negative id marks "no action", so mAction stays null.
		if(id < 0) {
			// Don't have action data. 
			TectileUtil.showLog("TectileData", "id : "+id);
			return;
		}
		
		int size = in.readInt();
		mAction = new Action(id, size);
		String[] data = new String[size];
		in.readStringArray(data);
		
		mAction.setParams(data);
	}

}
