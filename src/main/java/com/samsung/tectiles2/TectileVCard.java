/*
 * Filters vCard text split on CRLF, keeping in order only lines that start with a listed property
 * name, each followed by CRLF.
 */
package com.samsung.tectiles2;

public class TectileVCard {
	private String[] mNeedField = new String[] {
			"BEGIN","VERSION","N","FN","TITLE","TEL","EMAIL","ADR","ORG","END"};
	public String buildTectileVcard(String origin) {
		String[] all = origin.split("\r\n");
		StringBuilder sb = new StringBuilder();
		for (String s : all) {
			for (String search : mNeedField) {
				if(s.startsWith(search)) {
					sb.append(s);
					sb.append("\r\n");
					break;
				}
			}
		}
		return sb.toString();
		
	}
}
