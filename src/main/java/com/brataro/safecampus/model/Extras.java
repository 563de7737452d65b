/*
 * Public fields for the extras block of an alarm. Alarm.readFrom fills each one from the decoded
 * JSON and leaves null any key it does not find.
 */
package com.brataro.safecampus.model;

import java.io.Serializable;

public class Extras implements Serializable {

	public String				level;

	public String				type;

	public String				group;

	public String				object;

	public String				sender;

	public String				subclass;

	public String				name;

	public String				locationtime;

	public String				lac;

	public String				cellid;

	public String				sourceid;

	public String				barriername;

}
