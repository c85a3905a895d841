/*
 * Serializable holder for a security ID and two Double-keyed string dictionaries, with no
 * accessors.
 */
package com.selrefen.baw.bean;

import java.util.Dictionary;

public class IndexDataInfo extends BaseEntity  {
	
	private static final long serialVersionUID = 1L;
	private String req_security_id;
	private Dictionary<Double, String> dataLineSet;
	private Dictionary<Double, String> dates ;
}
