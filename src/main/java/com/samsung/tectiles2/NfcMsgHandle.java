/*
 * Converts a task, a name plus a list of actions, to and from an NDEF message holding a URI record
 * and a text record. buildTaskMsg writes the task name into the text record, followed by each
 * action from buildActionMsg; a fixed three-byte separator comes before each action. parseTaskMsg
 * splits the text on the same separator and rebuilds each action with parseActionMsg. The task
 * name from the last parse stays in a static field read through getTaskName.
 */
package com.samsung.tectiles2;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.google.common.base.Charsets;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NfcMsgHandle {
	private static final String TAG = "NFCMessage";
	/**
	 * Empty until a parseTaskMsg meets a text record; each such parse then overwrites it.
	 */
	private static String mTaskName = "";
	private static final byte Separator = 0x00;
	private static final String RefURL = "tectiles://www.samsung.com/tectiles";
	
	/**
	 * The layout is one id byte, then each param's bytes, with a zero byte between params and none
	 * after the last.
	 */
	public static byte[] buildActionMsg(Action act) {
		TectileUtil.showLog(TAG, "buildActionMsg() " + act.getId());

		// The size is the param count plus all param bytes, since the count covers the id byte and
		// the separators between params. Example: id 3 with params "ab" and "c" gives 2 + 2 + 1 =
		// 5 bytes: 0x03 'a' 'b' 0x00 'c'.
		int parNum = act.getLength();
		int msgLen = parNum;
		TectileUtil.showLog(TAG, "buildActionMsg() Msg Len=" + msgLen);
		for (int i = 0; i < parNum; i++) {
			msgLen += act.getParam(i).getBytes().length;
			TectileUtil.showLog(TAG, "get param " + i + " " + act.getParam(i)
					+ " msgLen=" + msgLen);
		}

		byte[] buffer = new byte[msgLen];
		int index = 0;
		buffer[index++] = (byte) act.getId();
		for (int i = 0; i < parNum; i++) {
			String param = act.getParam(i);
			TectileUtil.showLog(TAG, "get param " + i + " " + param);
			byte[] tmpBuf = param.getBytes();
			int size = tmpBuf.length;
			TectileUtil.showLog(TAG, "size = " + size);
			for (int j = 0; j < size; j++) {
				buffer[index++] = tmpBuf[j];
			}
			 
			if (i < parNum - 1) {
				 buffer[index++] = Separator;
			}
		}

		String str = "";
		for (int i = 0; i < buffer.length; i++) {
			str += String.format("0x%x ", buffer[i]);
		}
		TectileUtil.showLog(TAG, "before Bytes : " + str);
		return buffer;
	}

	/**
	 * Returns null for an empty list; otherwise the URI record comes first and the text record
	 * second.
	 */
	public static NdefMessage buildTaskMsg(String taskName,
			ArrayList<Action> list) {
		TectileUtil.showLog(TAG, "buildTaskMsg()" + taskName + "," + list.size());

		if (list.size() > 0) {
			byte[] separators = new byte[]{0x0A,0x1F,0x1D};
			String taskSplit = new String(separators);
			
			String text = taskName;
			
			NdefRecord[] records = new NdefRecord[2];
			records[0] = buildRefURLMsg(RefURL);
			for (int i = 0; i < list.size(); i++) {
				byte[] buffer = buildActionMsg(list.get(i));
				if (buffer == null) {
					TectileUtil.showLog(TAG, "buffer is null");
					return null;
				}
				// Each action's bytes become part of the String through the default charset;
				// parseTaskMsg turns the text back into bytes the same way.
				text = text + taskSplit + new String(buffer);
			}
			// convertTextRecord prepends the status byte and the language code that the text
			// record payload carries.
			String encodeMessage = new String(convertTextRecord(text.getBytes()));
			// Record ids are "0" for the URI and "1" for the text.
			records[1] = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
					NdefRecord.RTD_TEXT, idBytesFromIndex(1),
					encodeMessage.getBytes());
			NdefMessage msg = new NdefMessage(records);
			return msg;
		} else {
			return null;
		}
	}

	public static String getTaskName() {
		return mTaskName;
	}
	
	/**
	 * Returns null when the message has no records. URI records are only logged, and every other
	 * record is treated as a TextRecord.
	 */
	public static LinkedList<Action> parseTaskMsg(NdefMessage message) {
		TectileUtil.showLog(TAG, "parseTaskMsg() + " + message.toString());

		List<ParsedRecord> records = NdefMessageParser.parse(message);
		LinkedList<Action> actionList = null;
		final int size = records.size();
		TectileUtil.showLog(TAG, "Record Size = " + size);

		if (size > 0) {
			TectileUtil.showLog(TAG, "initial actionList");
			actionList = new LinkedList<Action>();
		}

		for (int i = 0; i < size; i++) {
			TectileUtil.showLog(TAG, "index = " + i);
			ParsedRecord record = records.get(i);
			int recordType = record.getType();

			if (recordType == ParsedRecord.TYPE_URI) {
				TectileUtil.showLog(TAG,
						"URI : " + ((UriRecord) record).getUri().toString());
			} else {
				byte[] separators = new byte[]{0x0A,0x1F,0x1D};
				String taskSplit = new String(separators);
				TectileUtil.showLog(TAG,
						"TEXT : " + ((TextRecord) record).getText());
				byte[] buffer = ((TextRecord) record).getText().getBytes();
				// The first piece is the task name and each later piece is one encoded action. An
				// empty piece gives parseActionMsg no bytes, so it returns null and that piece is
				// skipped.
				String[] actions = new String(buffer).split(taskSplit);
				mTaskName = actions[0];

				for (int j = 1; j < actions.length; j++) {
					TectileUtil.showLog(TAG, "action : " + actions[j]);
					Action action = parseActionMsg(actions[j].getBytes());
					if (action == null) {
						TectileUtil.showLog(TAG, "Parsed Action is null");
					} else {
						actionList.addLast(action);
					}
				}
			}
		}
		return actionList;
	}

	/**
	 * The inverse of buildActionMsg: returns null for null or empty input, otherwise reads the
	 * first byte as the id and splits the rest into params.
	 */
	public static Action parseActionMsg(byte[] msg) {
		if (msg == null || msg.length < 1) {
			return null;
		}
		byte[] buffer = new byte[msg.length - 1];
		byte[] pSplit = new byte[1];
		// The id byte is read as signed, so a stored 0x80 comes back as -128.
		int id = msg[0];
		System.arraycopy(msg, 1, buffer, 0, msg.length - 1);

		// The new one-byte array is zero-filled, so this one-character string matches the zero
		// separator buildActionMsg writes.
		String paramSplit = new String(pSplit);
		String str = new String(buffer);
		TectileUtil.showLog(TAG, "str " + str);
		// A limit of -1 keeps trailing empty params, such as an email's empty body.
		String[] array = str.split(paramSplit, -1);
		TectileUtil.showLog(TAG, "id  " + id + " params " + array.length);
		
		// A message holding only the id byte still yields one empty param, because splitting an
		// empty string gives one element.
		Action action = new Action(id, array.length);
		for (int i = 0; i < array.length; i++) {
			TectileUtil.showLog(TAG,i + array[i]);
			action.setParam(i, array[i]);
		}
		return action;
	}

	private static byte[] idBytesFromIndex(final int index) {
		return String.valueOf(index).getBytes();
	}
	
	private static NdefRecord buildRefURLMsg(String urlString) {
		TectileUtil.showLog(TAG, "buildUriMessage = " + urlString);
		byte[] prefix = buildUrlBytes(urlString);
		TectileUtil.showLog(TAG, "after  = " + new String(prefix));
		NdefRecord result = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_URI, idBytesFromIndex(0), prefix);
		return result;
	}

    private static final String[] PREFIXES = new String[] {
        "http://www.",
        "https://www.",
        "http://",
        "https://",
        "tel:",
        "mailto:",
        "ftp://anonymous:anonymous@",
        "ftp://ftp.",
        "ftps://",
        "sftp://",
        "smb://",
        "nfs://",
        "ftp://",
        "dav://",
        "news:",
        "telnet://",
        "imap:",
        "rtsp://",
        "urn:",
        "pop:",
        "sip:",
        "sips:",
        "tftp:",
        "btspp://",
        "btl2cap://",
        "btgoep://",
        "tcpobex://",
        "irdaobex://",
        "file://",
        "urn:epc:id:",
        "urn:epc:tag:",
        "urn:epc:pat:",
        "urn:epc:raw:",
        "urn:epc:",
        "urn:nfc:",
    };

    /**
     * Strips the first matching prefix and puts its code in front: "tel:123" matches index 4 and
     * becomes 0x05 followed by "123". With no match the code is 0 and the whole string follows, as
     * happens for RefURL.
     */
    private static byte[] buildUrlBytes(String uriString) {
    	TectileUtil.showLog(TAG, "buildUrlBytes = " + uriString);
        byte prefix = 0x0;
        String trimmed = uriString;
        boolean matchFound = false;

        for (int i = 0; i < PREFIXES.length; i++) {
            String candidate = PREFIXES[i];
            TectileUtil.showLog(TAG, "PREFIXES["+i+"] = " + PREFIXES[i]);
            if (uriString.startsWith(candidate)) {
            	TectileUtil.showLog(TAG, "PREFIXES matched");
                matchFound = true;
                trimmed = trimmed.substring(candidate.length());
                prefix = (byte) (i + 1);
                break;
            }
        }

        byte[] prefixBytes;
        byte[] trimmedBytes;
        if (!matchFound) {
        	TectileUtil.showLog(TAG, "PREFIXES No matched");
            prefixBytes = new byte[1];
            prefix = 0x00;
            prefixBytes[0] = prefix;
            trimmedBytes = uriString.getBytes();
        } else {
        	TectileUtil.showLog(TAG, "str = " + trimmed);
            prefixBytes = new byte[1];
            prefixBytes[0] = prefix;
            trimmedBytes = trimmed.getBytes();
        }

        byte[] retVal = new byte[prefixBytes.length + trimmedBytes.length];
        System.arraycopy(prefixBytes, 0, retVal, 0, prefixBytes.length);
        System.arraycopy(trimmedBytes, 0, retVal, prefixBytes.length,
                trimmedBytes.length);
        return retVal;
    }
    
	/**
	 * Lays out one status byte holding the length of the default locale's language code in its low
	 * five bits, then the ASCII language code, then the text. For "en" and "hi" that gives 0x02
	 * 'e' 'n' 'h' 'i'.
	 */
	private static byte[] convertTextRecord(byte[] text) {
		byte[] langBytes = Locale.getDefault().getLanguage()
				.getBytes(Charsets.US_ASCII);
		byte langLength = (byte) (langBytes.length & (byte) 0x1F);
		byte[] result = new byte[1 + langBytes.length + text.length];
		result[0] = langLength;
		System.arraycopy(langBytes, 0, result, 1, langBytes.length);
		System.arraycopy(text, 0, result, 1 + langBytes.length, text.length);
		return result;
	}
}
