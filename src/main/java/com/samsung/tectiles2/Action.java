/*
 * Holds one tile action as a numeric id plus an ordered array of string parameters. The constants
 * name both the id values and, for each action type, which array slot holds which parameter.
 * Constructors fill the array from separate strings or take a whole array, and the getters and
 * setters read or replace slots by index. getString turns id and parameters into a short display
 * text, with help from getName and getAlarmDisplayString; it chooses by id whether to look up a
 * resource string array, format a number as a percentage or a time, or show a name or title.
 * getBytesSize counts the encoded size of header plus parameters, and log builds a debug line.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.media.AudioManager;
import android.text.format.DateFormat;

import java.util.Calendar;

/* Action*/
public class Action {
    

    
    /**
     * Ids 0 to 27 form one contiguous run, and MAX_ACTION equals its last id; NULL lies below all
     * of them.
     */
    public static final int NULL=-1;
    public static final int WIFI_ID=0;
    public static final int BLUETOOTH_ID=1;
    public static final int SILENT_ID=2;
    public static final int VOLUME_ID=3;
    public static final int DEVICE_RINGTONE_ID=4;
    public static final int DEVICE_NOTIFICATION_ID=5;
    public static final int BRIGHTNESS_ID=6;
    public static final int SCREEN_TIMEOUT_ID=7;
    public static final int MAKE_A_CALL_ID=8;
    public static final int SEND_A_TEXT_MESSAGE_ID=9;
    public static final int SHARE_A_CONTACT_ID=10;
    public static final int SHOW_A_MEMO_ID=11;
    public static final int SHOW_A_LOCATION_ID=12;
    public static final int OPEN_A_WEB_PAGE_ID=13;
    public static final int SET_A_ALARM_ID=14;
    public static final int SET_A_TIMER_ID=15;
    public static final int PLAY_MUSIC_ID=16;
    public static final int PLAY_VIDEO_ID=17;
    public static final int VIEW_IMAGE_ID=18;
    public static final int APPLICATION_ID=19;
    public static final int START_A_GOOGLE_TALK_ID=20;
    public static final int UPDATE_FACEBOOK_STATUS_ID=21;
     public static final int FACEBOOK_SHARE_ID=22;
    public static final int TWITTER_A_STATUS_ID=23;
    public static final int FOURSQUARE_CHECKIN_ID=24;
    public static final int FACEBOOK_CHECKIN_ID=25;
    public static final int FOLLOW_A_TWITTER_USER_ID=26;
    public static final int UPDATE_GOOGLE_PLUS_STATUS_ID=27;
    public static final int MAX_ACTION=27;
    
    /**
     * Each later group starts at a base value and ends at its MAX constant; this settings group
     * has a single member, so its base and max are both 50.
     */
    public static final int SETTINGS2_BASE          =50;
    public static final int DRIVING_ID          =SETTINGS2_BASE;
    public static final int SETTINGS2_MAX          =50;
    /**
     * Social group of four ids from 80 to 83, each written as an offset from SNS2_BASE, so
     * SNS2_MAX is the base plus three.
     */
    public static final int SNS2_BASE          =80;
    public static final int SHARE_BOOKMARK_ID          =SNS2_BASE;
    public static final int SHOW_A_GOOGLE_PLACE_ID         =(SNS2_BASE+1);
    public static final int SEND_A_GLYMPSE_ID         =(SNS2_BASE+2);
    public static final int CONNECT_ON_LINKEDIN_ID         =(SNS2_BASE+3);
    public static final int SNS2_MAX          =83;
    
    /**
     * Phone group with two ids, 60 and 61.
     */
    public static final int PHONE2_BASE          =60;
    public static final int SEND_EMAIL_ID          =PHONE2_BASE;
    public static final int FLASH_ID         =(PHONE2_BASE+1);
    public static final int PHONE2_MAX          =61;
    public static final int COMMUNICATE_WIFI_DATA         =100;	
    
    /**
     * These values sit far above every action group, so none of them can equal an action id.
     */
    public static final int NFC_IS_DEACTIVATED_ID         =10002;
    public static final int READ_FOURSQUARE_CHECKIN_ID         =10001;
    public static final int READ_GOOGLEPLUS_CHECKIN_ID         =10004;
    public static final int WriteTag_Readonly_dialog         =10003;
    public static final int DIALOG_RENAME_TASK_NAME = 10006;
    public static final int READ_GLYMPSE_ID         =10005;

    
    /**
     * From here on the constants are slot indexes into mParam for one action type, not action ids;
     * for example getString reads slot SHOW_A_LOCATION_TITLE, which is 1, for a location action.
     */
    public static final int CONNECT_ON_LINKEDIN_URL=1;
    public static final int CONNECT_ON_LINKEDIN_TITLE=0;
    
    
    public static final int SEND_A_GLYMPSE_PARAMS=3;
    public static final int SEND_A_GLYMPSE_DURATION=2;
    public static final int SEND_A_GLYMPSE_MESSAGE=1;
    public static final int SEND_A_GLYMPSE_RECIPIENT=0;
    
    public static final int SHOW_A_GOOGLE_PLACE_VENUE_URL=1;
    public static final int SHOW_A_GOOGLE_PLACE_VENUE_NAME=0;
    
    
    public static final int SHARE_BOOKMARK_PAGE_URL=1;
    public static final int SHARE_BOOKMARK_TITLE=0;
    
    public static final int DRIVING_ONOFF=0;
    
    public static final int SEND_EMAIL_BODY=2;
    public static final int FLASH_ONOFF=0;
    public static final int SEND_EMAIL_TITLE=1;
    public static final int SEND_EMAIL_PARAMS=3;
    public static final int SEND_EMAIL_ADDR=0;
    public static final int SCREEN_TIMEOUT_DATA=0;
    public static final int FOLLOW_A_TWITTER_USER_PARAMS=1;
    public static final int FOLLOW_A_TWITTER_USER_NAME=0;
    public static final int FACEBOOK_CHECKIN_VENUE_NAME=1;
    public static final int FACEBOOK_CHECKIN_VENUE_ID=0;
    public static final int FOURSQUARE_CHECKIN_VENUE_NAME=1;
    public static final int FOURSQUARE_CHECKIN_VENUE_ID=0;
    public static final int TWITTER_A_STATUS_MESSAGE=0;
    public static final int FACEBOOK_SHARE_URL=0;
    public static final int UPDATE_FACEBOOK_STATUS_PARAMS=1;
    public static final int UPDATE_FACEBOOK_STATUS_MESSAGE=0;
    public static final int UPDATE_GOOGLE_PLUS_STATUS_PARAMS=1;
    public static final int UPDATE_GOOGLE_PLUS_STATUS_MESSAGE=0;	
    public static final int START_A_GOOGLE_TALK_NAME=1;
    public static final int START_A_GOOGLE_TALK_EMAIL=0;
    public static final int APPLICATION_PKG_NAME=2;
    public static final int APPLICATION_ACT_NAME=1;
    public static final int APPLICATION_APP_NAME=0;
    public static final int VIEW_IMAGE_PATH=1;
    public static final int VIEW_IMAGE_TITLE=0;
    public static final int PLAY_MUSIC_TOGGLE=2;
    public static final int PLAY_MUSIC_PATH=1;
    public static final int PLAY_MUSIC_TITLE=0;
    public static final int PLAY_VIDEO_PATH=1;
    public static final int PLAY_VIDEO_TITLE=0;
    
    public static final int SHOW_A_LOCATION_TITLE=1;
    public static final int SHOW_A_LOCATION_URI=0;
    
    public static final int OPEN_A_WEB_PAGE_TITLE=0;
    public static final int OPEN_A_WEB_PAGE_URL=1;
    
    public static final int SET_A_ALARM_TIME=1;
    public static final int SET_A_ALARM_NAME=0;
    
    public static final int SET_A_TIMER_TIME=0;
    public static final int SHARE_A_CONTACT_NAME_CARD_IMAGE=2;
    public static final int SHARE_A_CONTACT_VCARD=1;
    public static final int SHARE_A_CONTACT_NAME=0;
    public static final int SHOW_A_MEMO_DATA=0;
    public static final int SHOW_A_MEMO_PARAMS=1;
    
    public static final int SEND_A_TEXT_MESSAGE_NUMBER=0;
    public static final int SEND_A_TEXT_MESSAGE_DATA=1;
    public static final int SEND_A_TEXT_MESSAGE_NAME=2;
    
    public static final int WIFI_ONOFF=0;
    public static final int WIFI_KEY=3;
    public static final int WIFI_SECURITY=2;
    public static final int WIFI_SSID=1;
    public static final int BLUETOOTH_ONOFF=0;
    public static final int SILENT_MODE=0;
    public static final int VOLUME_MAXRINGTONE_LEVEL=2;
    public static final int VOLUME_MEDIA_LEVEL=1;
    public static final int VOLUME_RINGTONE_LEVEL=0;
    public static final int BRIGHTNESS_ONOFF=0;
    public static final int BRIGHTNESS_LEVEL=1;
    public static final int MAKE_A_CALL_NUMBER=0;
    public static final int DEVICE_NOTIFICATION_URI=1;
    public static final int DEVICE_NOTIFICATION_TITLE=0;
    public static final int DEVICE_RINGTONE_URI=1;
    public static final int DEVICE_RINGTONE_TITLE=0;
    
    
    /**
     * Positions in a three-slot header; PARAM0_INDEX equals ACTION_HEADER_SIZE, so the first
     * parameter comes right after the header, and getBytesSize starts its count at that header
     * size.
     */
    public static final int ACTION_ID=0;
    public static final int ACTION_ID_INDEX=1;
    public static final int PARAM_SIZE_INDEX=2;
    public static final int PARAM0_INDEX=3;
    public static final int ACTION_HEADER_SIZE=3;
    private static final String TAG = "Action";

    
    /**
     * Action id, compared against the id constants above by isBackground and by the switch in
     * getString.
     */
    private int mId=0;
    /**
     * Fixed labels used by getAlarmDisplayString when the device shows 12-hour time.
     */
    private final String ALARM_AM="AM";
    private final String ALARM_PM="PM";
    /**
     * Package-private, so classes in this package can reach the array directly; its length is the
     * parameter count that getLength, getBytesSize and the getString cases rely on.
     */
    String[] mParam=null;
    
    /**
     * Allocates index empty slots that all start as null; getBytesSize calls getBytes on every
     * slot, so each one must be filled first.
     */
    public Action(int id, int index) {
    	mId = id;
        mParam = new String[index];
    }
    
    public int getId(){
        return mId;
    }
    
    /**
     * True for DRIVING_ID and for ids 1 through 7; WIFI_ID, which is 0, is left out by the strict
     * comparison, so isBackground on 0 gives false and on 7 gives true.
     */
    public boolean isBackground(){
        return (mId==DRIVING_ID||(mId>WIFI_ID&&mId<=SCREEN_TIMEOUT_ID));
    }	
    
    /**
     * Each of these convenience constructors sizes the array to its own argument count through the
     * base constructor, then fills the slots in argument order.
     */
    public Action(int id, String p) {
        this(id, 1);
        TectileUtil.showLog(TAG, "Action [7]");
        mParam[0]=p;
    }

    public Action(int id, String p, String v) {
        this(id, 2);
        TectileUtil.showLog(TAG, "Action [8]");
        mParam[0]=p;
        mParam[1]=v;
    }
    
    public Action(int id, String p, String v, String a) {
        this(id, 3);
        TectileUtil.showLog(TAG, "Action [9]");
        mParam[0]=p;
        mParam[1]=v;
        mParam[2]=a;
    }
    
    public Action(int id, String p, String v, String a, String b) {
        this(id, 4);
        TectileUtil.showLog(TAG, "Action [10]");
        mParam[0]=p;
        mParam[1]=v;
        mParam[2]=a;   
        mParam[3]=b;
    }    

    public Action(int id, String p, String v, String a, String b, String c) {
        this(id, 5);
        TectileUtil.showLog(TAG, "Action [11]");
        mParam[0]=p;
        mParam[1]=v;
        mParam[2]=a;      
        mParam[3]=b;
        mParam[4]=c;
    }        
    
    /**
     * The array allocated by the base constructor is replaced by p itself, so the caller and this
     * action share one array and a later change on either side shows in both.
     */
    public Action(int id, String[] p) {
        this(id, p.length);
        TectileUtil.showLog(TAG, "Action [12]");
        mParam=p;
    }    
    
    /**
     * An index at or past the end gives null instead of an exception; a negative index still
     * throws.
     */
    public String getParam(int index){
        if(index>=mParam.length)
            return null;
        return mParam[index];
    }
    
    public String[] getParams(){
        return mParam;
    }
    
    /**
     * Cannot grow the array: an index past the end returns false and nothing is stored, so
     * setParams must be used to change the parameter count.
     */
    public boolean setParam(int index, String s){
        if(index>=mParam.length)
            return false;
        mParam[index]=s;
        return true;
    }
    
    /**
     * Replaces the whole array by reference, which also changes getLength and getBytesSize.
     */
    public void setParams(String[] p){
        mParam=p;
    }
    
    public int getLength(){
        return mParam.length;
    }
    
    // A parameter starting with 0x01 carries a name; the name ends at the first 0x02
    static String getName(String s){
		TectileUtil.showLog(TAG,"getName() "+s);
        byte [] delimiter = new byte[1];
        delimiter[0] = 2;
        String token = new String(delimiter);
        String[] names = null;
        
        // Bytes come from the platform default charset; an empty s has no byte 0, so the next line
        // throws.
        byte[] data = s.getBytes();
        
        byte chk = data[0];
        if(chk==0x01){
            // Drops the marker byte and keeps the rest.
            byte[] array = new byte[data.length-1];
            System.arraycopy(data, 1, array, 0, array.length);
            
            String s2 = new String(array);

            // Splits on the 0x02 character and keeps the piece before it; for a marker followed by
            // "Ann", then 0x02, then "555", the result is "Ann".
            names = s2.split(token);
            
            for(int j = 0; j<names.length;j++)
            {
                TectileUtil.showLog(TAG, j + " : "+names[j]);
            }
            
            return names[0];
        }
        else {
            // Without the marker the caller falls back to showing the raw parameter.
            return null;
        }
    }
    

    
    /**
     * Builds display text for the action; most cases append to the leading character set up below,
     * and a case that indexes a missing slot throws instead of returning.
     */
    public String getString(Context context){
        
        String[] c;
        String [] b;
        // the text starts with a single zero character
        byte [] delimiter = new byte[1];
    	
        String tmp=new String(delimiter);
        TectileUtil.showLog(TAG, "mId : "+mId);
        // With no parameters the empty string comes back, without the leading character.
        if(mParam.length==0){
            return "";
        }
        switch(mId){
        
        // Parameter 0 must be a decimal index into the resource array: "0" picks its first entry,
        // and text that is not a number throws NumberFormatException out of this method.
        case BLUETOOTH_ID:
            c =context.getResources().getStringArray(R.array.select_bluetooth_item);
            tmp+=c[Integer.parseInt(mParam[0])];
            break;
            
        case WIFI_ID:
            c =context.getResources().getStringArray(R.array.select_bluetooth_item);
            tmp+=c[Integer.parseInt(mParam[0])];
            // A second parameter is appended after a comma, so one extra value shows up beside the
            // on or off text.
            if(mParam.length>1){
            	tmp += " , "+mParam[1];
            }
            break;
            
        case FLASH_ID:
            c =context.getResources().getStringArray(R.array.select_flash_item);
            tmp+=c[Integer.parseInt(mParam[0])];
            break; 
        case DRIVING_ID:
            c =context.getResources().getStringArray(R.array.select_driving_mode_item);
            tmp+=c[Integer.parseInt(mParam[0])];
            break;
        // Joins every parameter with "; ", showing the carried name where getName finds one;
        // parameters "x" and "456", for example, give "x; 456".
        case MAKE_A_CALL_ID:
            
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Stops one short of the end, so i is left on the last parameter, which is appended
            // below without a trailing separator.
            for(  i = 0;i<mParam.length-1;i++){
				String name = getName(mParam[i]);
            	if(name!=null){
            		sb.append(name+"; ");
            	}
            	else{
            		sb.append(mParam[i]+"; ");
            	}
            }
            String name = getName(mParam[i]);
        	if(name!=null){
        		sb.append(name);
        	}
        	else{
        		sb.append(mParam[i]);
        	}            
            
            // Replaces tmp rather than appending, so this case's text has no leading character.
            tmp = sb.toString();
            break;
            
        case FACEBOOK_SHARE_ID:
            tmp+= mParam[FACEBOOK_SHARE_URL];
            break;
        case SHOW_A_LOCATION_ID:
            // A title in slot 1 wins; otherwise the text before the first comma of the URI is
            // shown, so "37.5,127.0" shows "37.5".
            if(mParam.length>SHOW_A_LOCATION_TITLE){
                tmp+=mParam[SHOW_A_LOCATION_TITLE];
            }
            else{
                String a = mParam[SHOW_A_LOCATION_URI];
                b = a.split(",");
                tmp+=b[0];
            }
            break;  
        case FOURSQUARE_CHECKIN_ID:
            tmp+=mParam[FOURSQUARE_CHECKIN_VENUE_NAME];
            break;   
        case FACEBOOK_CHECKIN_ID:
            tmp+=mParam[FACEBOOK_CHECKIN_VENUE_NAME];
            break;    
        case SEND_A_TEXT_MESSAGE_ID:
            // Shows the contact name when slot 2 exists and is not empty, otherwise the number.
            if(mParam.length>SEND_A_TEXT_MESSAGE_NAME){
                if(mParam[SEND_A_TEXT_MESSAGE_NAME].equals("")){
                    tmp+=mParam[SEND_A_TEXT_MESSAGE_NUMBER];
                }
                else{
                    tmp+=mParam[SEND_A_TEXT_MESSAGE_NAME];
                }   
            }
            else{
                tmp+=mParam[SEND_A_TEXT_MESSAGE_NUMBER];
            }
            break;
      
        case BRIGHTNESS_ID:
            c =context.getResources().getStringArray(R.array.select_brightness_item);
            tmp+=c[Integer.parseInt(mParam[0])];
            
            i=1;
            try{
                // The level is on a 0 to 255 scale and is truncated to a whole percent: 128 gives
                // 128/255*100, about 50.2, shown as "50%".
                int slevel=Integer.parseInt(mParam[1]);
                tmp+=" "+ (int)(((double)slevel/255)*100)+"%";            
            }catch(Exception e){
                for( i = 1; i < mParam.length; i++ ){
                    tmp+=" , "+mParam[i];   
                }
            }
            break;
            
        case SCREEN_TIMEOUT_ID:  
    		TectileUtil.showLog(TAG,"mParam[0] = "+mParam[0]);
            int time = 0;
            try{
                // Parameter 0 is a count of seconds.
                time = Integer.parseInt(mParam[0]);
            }catch(Exception e){
                e.printStackTrace();
    		    tmp+=mParam[0];
                // Leaves the switch from inside the catch, so only the raw text is shown.
                break;
            }
            TectileUtil.showLog(TAG,"time = "+time);
            // 90 seconds gives "1 min30 sec" with no space between parts, 60 gives "1 min", and 0
            // or a negative value adds nothing.
            int min = time/60;
            int sec = time%60;
            String stime ="";
            if( min>0){
                stime += min +" min";
            }
            if( sec>0){
                stime += sec +" sec";
            }
            
            tmp+=stime;  
            break;
            
        case SET_A_ALARM_ID:  
            String strTime = getAlarmDisplayString(context);
            // A space is placed between name and time only when the name is not empty, so an
            // unnamed alarm shows just the time.
            String strSpace = "";
            if(mParam[SET_A_ALARM_NAME].length() > 0) {
                strSpace = " ";
            }        

            tmp+=mParam[SET_A_ALARM_NAME] + strSpace +strTime;
            break;
            
        case SILENT_ID:
            c =context.getResources().getStringArray(R.array.select_silent_mode_item);
            tmp+=c[Integer.parseInt(mParam[0])];
            break;
        
        case VOLUME_ID:                   
            int ringlv;
            int musiclv;
            try{
                // Both levels must parse; otherwise the catch shows all parameters raw and leaves
                // the switch.
                ringlv = Integer.parseInt(mParam[VOLUME_RINGTONE_LEVEL]);
                musiclv = Integer.parseInt(mParam[VOLUME_MEDIA_LEVEL]);
            }catch(Exception e){
                tmp+=mParam[0];
                for( i = 1; i < mParam.length; i++ ){
                    tmp+=" , "+mParam[i];   
                }
                break;
            }
            // The ringtone level is scaled against the device maximum for the ring stream: level 5
            // with a maximum of 7 shows 71%, and music level 6 shows 40%.
            float volumemax = TectileUtil.getMaxVolumeLevel(context, AudioManager.STREAM_RING);
            // the media level is shown against a fixed maximum of 15
            tmp+= context.getResources().getString(R.string.Music)+" "+ (int)((double)musiclv/15*100)+"%"                                                 
            	+ "," +  context.getResources().getString(R.string.ringtone)+" "+ (int)(ringlv/volumemax*100f)+"%";
            break;
            
        case DEVICE_RINGTONE_ID:
            tmp+=mParam[DEVICE_RINGTONE_TITLE];
            break;
      
            
        case DEVICE_NOTIFICATION_ID:
            tmp+=mParam[DEVICE_NOTIFICATION_TITLE];
            break;  
            
        case PLAY_VIDEO_ID:
            tmp+=mParam[PLAY_VIDEO_TITLE];
            break;   
        case VIEW_IMAGE_ID:
            tmp+=mParam[VIEW_IMAGE_TITLE];
            break;   
        case FOLLOW_A_TWITTER_USER_ID:
            tmp+=mParam[FOLLOW_A_TWITTER_USER_NAME];
            break;  
        case UPDATE_FACEBOOK_STATUS_ID:
            tmp+=mParam[UPDATE_FACEBOOK_STATUS_MESSAGE];
            break;      
        // Any other id, including the social and phone groups, shows parameter 0 as it is.
        default:
            tmp+=mParam[0];
            break;
          
        }
        
        return tmp;
    }
    
    
    /**
     * Debug text made of the action name, id, parameter count and every parameter, separated by "
     * , "; the array must be non-null and hold at least one slot.
     */
    public String log(Context context){
        String tmp = TectileUtil.getActionNameById(context, mId) +" , id="+mId;
        if(mParam != null) {
            tmp += " , "+mParam.length;
            tmp += " , "+mParam[0];
            
            for( int i = 1; i < mParam.length; i++ ){
                tmp+=" , "+mParam[i];   
            }
            return tmp;
        }
        else {
            return tmp;
        }
    }
    
    /**
     * Size is 3 header bytes plus, for each parameter, its default-charset byte length and one
     * separator; parameters "1" and "ab" give 3 + 2 + 3 = 8.
     */
    public int getBytesSize(){
        int size=ACTION_HEADER_SIZE;
        TectileUtil.showLog(TAG, "mId : "+mId);
        // each parameter is followed by one separator byte
        for(int i = 0;i<mParam.length;i++){
            size+=mParam[i].getBytes().length+1;
            TectileUtil.showLog(TAG, "mId : "+mId);
        }
        
        
        return size;
    }
    
    /**
     * Formats the alarm time from slot 1 in the device's 12- or 24-hour style.
     */
    private String getAlarmDisplayString(Context context) {
        String tmp;
        // Slot 1 must hold hours and minutes separated by a colon, such as "13:05".
        String[] time = mParam[1].split(":");
        if(DateFormat.is24HourFormat(context))
        {
            // 24-hour style pads both fields to two digits, so "7:5" shows "07:05".
            tmp = String.format("%02d:%02d", Integer.valueOf(time[0]),Integer.valueOf(time[1]));
        }
        else{
            String Ampm;
            Calendar c = Calendar.getInstance();
            // Setting HOUR_OF_DAY on today's calendar lets the Calendar work out the AM or PM half
            // and the 12-hour HOUR field.
            c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
            c.set(Calendar.MINUTE, Integer.valueOf(time[1]));
            
            if(c.get(Calendar.AM_PM)==Calendar.AM){
                Ampm = ALARM_AM;
            }
            else{
                Ampm = ALARM_PM;
            }
            int hour = c.get(Calendar.HOUR);
            
            // HOUR runs from 0 to 11, so midnight and noon come back as 0 and are shown as 12:
            // "00:30" gives "12:30 AM" and "13:05" gives "01:05 PM".
            if(hour ==0)
                hour =12;
            
            tmp = String.format("%02d:%02d %s", Integer.valueOf(hour),Integer.valueOf(c.get(Calendar.MINUTE)),Ampm);
        }
        return tmp;
    }    
  
}
