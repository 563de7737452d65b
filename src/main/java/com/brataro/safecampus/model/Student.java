/*
 * Holds a student's identity, personal details, up to three emergency contacts and links to
 * school, grade, class, parents and location, filled from a server JSON object by readFrom.
 * readFrom copies each flat string key only when it is present and non-null. It then builds the
 * nested school, grade and class objects field by field into the inner classes declared at the
 * bottom, while parent entries are parsed by User.readFrom. The inner classes are plain
 * public-field holders with no parsing of their own, so any new nested key must be read here.
 * location is never set by readFrom, only through its setter.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Student implements IJson , Serializable {
	private String studentId;
	private String studentNo;
	private String idnumber;
	private String studentName;
	private String sex;
	private String nation;
	private String studentAddress;
	private String telephone;
	private String avatar;
	private String birthday;
	private String status;
	private String modifyTime;
	private String live;
	private String bloodType;
	private String contactName1;
	private String contactPhone1;
	private String contactName2;
	private String contactPhone2;
	private String contactName3;
	private String contactPhone3;
	/**
	 * These use the inner Student.School, Grade and OClass types below; inside this file the inner
	 * School shadows the same-named class in the model package.
	 */
	private School o_school;
	private Grade o_grade;
	private OClass o_class;
	private User parent;
	private Location location;
	/**
	 * Filled from the JSON array parentListRef, one User per element in array order; stays null
	 * when the key is missing or null, so callers must check before iterating.
	 */
	private List<User> parentListRef;
	/**
	 * Public and initialised to true; nothing in this class reads or changes it, so its value is
	 * managed by callers.
	 */
	public boolean isShow = true;
	public List<User> getParentListRef() {
		return parentListRef;
	}
	public void setParentListRef(List<User> parentListRef) {
		this.parentListRef = parentListRef;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public User getParent() {
		return parent;
	}
	public void setParent(User parent) {
		this.parent = parent;
	}
	public String getStudentNo() {
		return studentNo;
	}
	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}
	public String getStudentAddress() {
		return studentAddress;
	}
	public void setStudentAddress(String studentAddress) {
		this.studentAddress = studentAddress;
	}
	public String getLive() {
		return live;
	}
	public void setLive(String live) {
		this.live = live;
	}
	public String getBloodType() {
		return bloodType;
	}
	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}
	public String getContactName1() {
		return contactName1;
	}
	public void setContactName1(String contactName1) {
		this.contactName1 = contactName1;
	}
	public String getContactPhone1() {
		return contactPhone1;
	}
	public void setContactPhone1(String contactPhone1) {
		this.contactPhone1 = contactPhone1;
	}
	public String getContactName2() {
		return contactName2;
	}
	public void setContactName2(String contactName2) {
		this.contactName2 = contactName2;
	}
	public String getContactPhone2() {
		return contactPhone2;
	}
	public void setContactPhone2(String contactPhone2) {
		this.contactPhone2 = contactPhone2;
	}
	public String getContactName3() {
		return contactName3;
	}
	public void setContactName3(String contactName3) {
		this.contactName3 = contactName3;
	}
	public String getContactPhone3() {
		return contactPhone3;
	}
	public void setContactPhone3(String contactPhone3) {
		this.contactPhone3 = contactPhone3;
	}
	public School getO_school() {
		return o_school;
	}
	public void setO_school(School o_school) {
		this.o_school = o_school;
	}
	public Grade getO_grade() {
		return o_grade;
	}
	public void setO_grade(Grade o_grade) {
		this.o_grade = o_grade;
	}
	public OClass getO_class() {
		return o_class;
	}
	public void setO_class(OClass o_class) {
		this.o_class = o_class;
	}
	public String getIdnumber() {
		return idnumber;
	}
	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getNation() {
		return nation;
	}
	public void setNation(String nation) {
		this.nation = nation;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	@Override
	public JSONObject toJsonObj() {
		return null;
	}
	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		// Each guard uses isNull, which is true for a missing key as well as an explicit JSON
		// null, so absent fields keep whatever value the object already had and repeated calls
		// merge rather than reset.
		if (!jsonObject.isNull("studentId")) {
			this.studentId = jsonObject.getString("studentId");
		}
		if (!jsonObject.isNull("studentNo")) {
			this.studentNo = jsonObject.getString("studentNo");
		}
		if (!jsonObject.isNull("idnumber")) {
			this.idnumber = jsonObject.getString("idnumber");
		}
		if (!jsonObject.isNull("studentName")) {
			this.studentName = jsonObject.getString("studentName");
		}
		if (!jsonObject.isNull("sex")) {
			this.sex = jsonObject.getString("sex");
		}
		if (!jsonObject.isNull("nation")) {
			this.nation = jsonObject.getString("nation");
		}
		if (!jsonObject.isNull("studentAddress")) {
			this.studentAddress = jsonObject
					.getString("studentAddress");
		}
		if (!jsonObject.isNull("telephone")) {
			this.telephone = jsonObject.getString("telephone");
		}
		if (!jsonObject.isNull("avatar")) {
			this.avatar = jsonObject.getString("avatar");
		}
		if (!jsonObject.isNull("birthday")) {
			this.birthday = jsonObject.getString("birthday");
		}
		if (!jsonObject.isNull("status")) {
			this.status = jsonObject.getString("status");
		}
		if (!jsonObject.isNull("modifyTime")) {
			this.modifyTime = jsonObject.getString("modifyTime");
		}
		if (!jsonObject.isNull("studentNo")) {
			this.studentNo = jsonObject.getString("studentNo");
		}if (!jsonObject.isNull("live")) {
			this.live = jsonObject.getString("live");
		}
		if (!jsonObject.isNull("bloodType")) {
			this.bloodType = jsonObject.getString("bloodType");
		}
		if (!jsonObject.isNull("contactName1")) {
			this.contactName1 = jsonObject.getString("contactName1");
		}
		if (!jsonObject.isNull("contactPhone1")) {
			this.contactPhone1 = jsonObject.getString("contactPhone1");
		}
		if (!jsonObject.isNull("contactName2")) {
			this.contactName2 = jsonObject.getString("contactName2");
		}
		if (!jsonObject.isNull("contactPhone2")) {
			this.contactPhone2 = jsonObject.getString("contactPhone2");
		}
		if (!jsonObject.isNull("contactName3")) {
			this.contactName3 = jsonObject.getString("contactName3");
		}
		if (!jsonObject.isNull("contactPhone3")) {
			this.contactPhone3 = jsonObject.getString("contactPhone3");
		}
		// The inner School has no readFrom, so its fields are copied one by one here. A non-object
		// value under this key makes getJSONObject throw JSONException, which stops readFrom with
		// the earlier fields already set.
		if(!jsonObject.isNull("school")){
			o_school = new School();
			JSONObject jo = jsonObject.getJSONObject("school");
			if(!jo.isNull("schoolId")){
				o_school.schoolId = jo.getString("schoolId");
			}if(!jo.isNull("schoolNo")){
				o_school.schoolNo = jo.getString("schoolNo");
			}if(!jo.isNull("schoolName")){
				o_school.schoolName = jo.getString("schoolName");
			}if(!jo.isNull("schoolAddress")){
				o_school.schoolAddress = jo.getString("schoolAddress");
			}if(!jo.isNull("contacts")){
				o_school.contacts = jo.getString("contacts");
			}if(!jo.isNull("telephone")){
				o_school.telephone = jo.getString("telephone");
			}if(!jo.isNull("faxnumber")){
				o_school.faxnumber = jo.getString("faxnumber");
			}if(!jo.isNull("schoolType")){
				o_school.schoolType = jo.getString("schoolType");
			}if(!jo.isNull("status")){
				o_school.status = jo.getString("status");
			}
		}
		// Grade carries only id and name; any other keys in the grade object are ignored.
		if(!jsonObject.isNull("grade")){
			o_grade = new Grade();
			JSONObject jo = jsonObject.getJSONObject("grade");
			if(!jo.isNull("gradeId")){
				o_grade.gradeId = jo.getString("gradeId");
			}if(!jo.isNull("gradeName")){
				o_grade.gradeName = jo.getString("gradeName");
			}
		}
		// The JSON key is class, stored in o_class because class is a reserved word in Java; a
		// present, non-null teacher object becomes a Teacher attached to this class.
		if(!jsonObject.isNull("class")){
			o_class = new OClass();
			JSONObject jo = jsonObject.getJSONObject("class");
			if(!jo.isNull("classId")){
				o_class.classId = jo.getString("classId");
			}if(!jo.isNull("className")){
				o_class.className = jo.getString("className");
			}if(!jo.isNull("teacher")){
				// Teacher is a non-static inner class, so this new instance is bound to the
				// current Student; the same holds for the School, Grade and OClass created above.
				Teacher t = new Teacher();
				JSONObject jot = jo.getJSONObject("teacher");
				if(!jot.isNull("teacherId")){
					t.teacherId = jot.getString("teacherId");
				}if(!jot.isNull("teacherName")){
					t.teacherName = jot.getString("teacherName");
				}if(!jot.isNull("telephone")){
					t.telephone = jot.getString("telephone");
				}
				o_class.teacher = t;
			}
		}
		// parent and parentListRef are read independently: a single parent object and a list may
		// both appear, and each entry is parsed by User.readFrom.
		if(!jsonObject.isNull("parent")){
			parent = new User();
			JSONObject jo = jsonObject.getJSONObject("parent");
			parent.readFrom(jo);
		}
		if(!jsonObject.isNull("parentListRef")){
			JSONArray ja = jsonObject.getJSONArray("parentListRef");
			// A fresh list replaces any earlier one, so entries from a previous call are dropped;
			// an empty JSON array yields an empty, non-null list. Because the list is assigned
			// before the loop, a non-object element makes getJSONObject throw and leaves
			// parentListRef partly filled.
			parentListRef = new ArrayList<User>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				User u = new User();
				u.readFrom(jo);
				parentListRef.add(u);
			}
		}
	}
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	
	/**
	 * As non-static inner classes, each instance holds a reference to its enclosing Student, so
	 * serializing one also serializes that Student, and they can only be created through a Student
	 * instance.
	 */
	public class Teacher implements Serializable{
		public String teacherId;
		public String teacherName;
		public String telephone;
	}
	public class Grade implements Serializable{
		public String gradeId;
		public String gradeName;
	}
	/**
	 * teacher stays null when the class JSON has no teacher entry or it is JSON null.
	 */
	public class OClass implements Serializable{
		public String classId;
		public String className;
		public Teacher teacher;
	}
	/**
	 * Every field is a raw string copied from the JSON; values missing from the school object stay
	 * null.
	 */
	public class School implements Serializable{
		public String schoolId;
		public String schoolNo;
		public String schoolName;
		public String schoolAddress;
		public String contacts;
		public String telephone;
		public String faxnumber;
		public String schoolType;
		public String status;
		
	}
}
