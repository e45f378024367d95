/*
 * Serializable holder pairing a name's characters with two spelling forms, every field defaulting
 * to an empty string.
 */
package com.torsalix.school.custom.contact;

import java.io.Serializable;

public class SortToken implements Serializable {
	
	public String simpleSpell = "";			//简拼拼音首字母
	public String wholeSpell = "";			//全拼		
	public String chName = "";				//汉字 
	
}
