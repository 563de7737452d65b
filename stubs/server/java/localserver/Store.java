// Local stand-in of the app's backend (HOST/adtservice/p/...) for runs and tests: its data, kept in
// memory and loaded from /seed.json, and the rules of each call.
package localserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	interface View {
		JSONObject of(JSONObject o) throws JSONException;
	}

	static final Set<String> IMAGES = new HashSet<>(Arrays.asList("studentHead", "parentHead", "teacherHead",
			"getStudentRecordPic/original", "getStudentRecordPic/100"));
	private static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] STUDENT_KEYS = { "studentId", "studentNo", "studentName", "sex", "nation", "idnumber",
			"studentAddress", "telephone", "birthday", "status", "live", "bloodType", "contactName1", "contactPhone1",
			"contactName2", "contactPhone2", "contactName3", "contactPhone3" };
	private static final String[] STUDENT_EDITABLE = Arrays.copyOfRange(STUDENT_KEYS, 5, STUDENT_KEYS.length);

	private final Random random = new SecureRandom();
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>(), lastCodes = new HashMap<>(),
			newPhones = new HashMap<>(), imTokens = new HashMap<>();
	private final Map<String, byte[]> heads = new HashMap<>();
	private int nextId;

	/**
	 * All data lives only in memory and is read again from seed.json on each load, so this stub
	 * keeps no change past a reset or a restart.
	 */
	synchronized void load() {
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			LocalDateTime now = LocalDateTime.now();
			tables.clear();
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String name = it.next();
				if (name.startsWith("_"))
					continue;
				JSONArray a = seed.getJSONArray(name);
				List<JSONObject> rows = new ArrayList<>();
				for (int i = 0; i < a.length(); i++)
					rows.add((JSONObject) dates(a.getJSONObject(i), now));
				tables.put(name, rows);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json: " + e, e);
		}
		sessions.clear();
		codes.clear();
		lastCodes.clear();
		newPhones.clear();
		imTokens.clear();
		heads.clear();
		nextId = 10000;
	}

	private static Object dates(Object v, LocalDateTime now) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, dates(o.get(k), now));
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++)
				a.put(i, dates(a.get(i), now));
		} else if (v instanceof String && ((String) v).startsWith("@")) {
			String[] p = ((String) v).substring(1).split(" ");
			LocalDate day = now.toLocalDate().plusDays(Integer.parseInt(p[0]));
			if (p.length == 1)
				return day.toString();
			LocalTime time = LocalTime.parse(p[1]);
			if (day.equals(now.toLocalDate()))
				time = LocalTime.ofSecondOfDay((long) time.toSecondOfDay() * now.toLocalTime().toSecondOfDay() / 86400);
			return day.atTime(time).format(F);
		}
		return v;
	}

	synchronized String lastCode(String telephone) {
		return lastCodes.get(telephone);
	}

	synchronized String accounts() {
		StringBuilder b = new StringBuilder();
		for (JSONObject u : table("parents")) {
			int main = 0, linked = 0;
			for (JSONObject s : table("students")) {
				if (s.optString("parentId").equals(u.optString("parentId")))
					main++;
				else if (ref(s, u.optString("parentId")) != null)
					linked++;
			}
			b.append(String.format("%s / %s  %s  status %s, main parent of %d, linked to %d%n", u.optString("telephone"),
					u.optString("password"), u.optString("parentName"), u.optString("status"), main, linked));
		}
		return b.toString();
	}

	synchronized JSONObject call(String path, Map<String, String> p, byte[] file) {
		try {
			JSONObject r = route(path, p, file);
			if (r != null && !r.has("code"))
				r.put("code", 200).put("message", "成功");
			return r;
		} catch (Fail f) {
			return error(f);
		} catch (JSONException | RuntimeException e) {
			return error(new Fail(400, "参数错误"));
		}
	}

	static JSONObject error(Fail f) {
		try {
			return new JSONObject().put("code", f.code).put("message", f.getMessage());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject route(String path, Map<String, String> p, byte[] file) throws JSONException {
		JSONObject r = new JSONObject();
		switch (path) {
		case "login": {
			JSONObject q = new JSONObject(req(p, "parent"));
			JSONObject u = find("parents", "telephone", q.optString("loginname"));
			if (u == null || !u.getString("password").equals(q.optString("password")))
				throw new Fail(400, "手机号或密码错误");
			String token = token();
			sessions.put(token, u.getString("parentId"));
			return r.put("token", token).put("parent", parentView(u));
		}
		case "logout":
			auth(p);
			sessions.remove(p.get("token"));
			return r;
		case "checkcode": {
			String phone = mobile(p.get("telephone")), action = p.getOrDefault("action", "");
			boolean known = find("parents", "telephone", phone) != null;
			if (action.equals("regist") && known)
				throw new Fail(409, "该手机号已注册");
			if (!action.equals("regist") && !known)
				throw new Fail(404, "该手机号未注册");
			sendCode(phone, action);
			return r;
		}
		case "checkcode2": {
			auth(p);
			String phone = mobile(p.get("telephone"));
			if (find("parents", "telephone", phone) != null)
				throw new Fail(409, "该手机号已被使用");
			newPhones.put(p.get("token"), phone);
			sendCode(phone, "chphone");
			return r;
		}
		case "forget": {
			JSONObject u = must("parents", "telephone", req(p, "loginname"), "该手机号未注册");
			String password = password(p);
			useCode(u.getString("telephone"), "forget", p.get("checkcode"));
			u.put("password", password);
			return r;
		}
		case "chpasswd":
		case "passwd": {
			JSONObject u = me(p);
			String password = password(p);
			useCode(u.getString("telephone"), path.equals("passwd") ? "passwd" : "chpaswd", p.get("checkcode"));
			u.put("password", password).put("status", "1");
			return r;
		}
		case "regist": {
			String phone = mobile(p.get("telephone")), name = req(p, "parentName"), password = password(p);
			if (find("parents", "telephone", phone) != null)
				throw new Fail(409, "该手机号已注册");
			useCode(phone, "regist", p.get("checkcode"));
			table("parents").add(new JSONObject().put("parentId", id()).put("parentName", name).put("parentAddress", "")
					.put("telephone", phone).put("idnumber", "").put("status", "1").put("password", password));
			return r;
		}
		case "modifyTelephone": {
			JSONObject u = me(p);
			if (!u.getString("password").equals(p.get("pak")))
				throw new Fail(400, "密码错误");
			String phone = newPhones.get(p.get("token"));
			if (phone == null)
				throw new Fail(400, "请先获取新手机号的验证码");
			if (find("parents", "telephone", phone) != null)
				throw new Fail(409, "该手机号已被使用");
			useCode(phone, "chphone", p.get("checkcode"));
			newPhones.remove(p.get("token"));
			u.put("telephone", phone);
			return r;
		}
		case "parent":
			return r.put("parent", parentView(me(p)));
		case "getParent":
			auth(p);
			return r.put("parent", parentView(must("parents", "telephone", req(p, "telephone"), "该手机号未注册")));
		case "modifyParent": {
			JSONObject u = me(p), q = new JSONObject(req(p, "parent"));
			if (q.has("parentName") && q.getString("parentName").trim().isEmpty())
				throw new Fail(400, "姓名不能为空");
			copy(q, u, "parentName", "parentAddress", "idnumber");
			return r;
		}
		case "uploadParentHead": {
			String pid = auth(p);
			if (!pid.equals(p.get("parentId")))
				throw new Fail(403, "只能修改自己的头像");
			heads.put("p" + pid, image(file));
			return r;
		}
		case "uploadstudenthead":
			heads.put("s" + student(auth(p), p.get("studentId")).getString("studentId"), image(file));
			return r;
		case "addStudentParentRef": {
			JSONObject s = mainStudent(p);
			String other = must("parents", "parentId", req(p, "parentId"), "家长不存在").getString("parentId");
			if (other.equals(s.getString("parentId")) || ref(s, other) != null)
				throw new Fail(409, "该家长已关联这个学生");
			s.getJSONArray("refs").put(new JSONObject().put("parentId", other).put("appellation", req(p, "appellation")));
			return r;
		}
		case "modifyStudentParentRef": {
			JSONObject s = mainStudent(p);
			String other = req(p, "parentId"), appellation = req(p, "appellation");
			(other.equals(s.getString("parentId")) ? s : linked(s, other)).put("appellation", appellation);
			return r;
		}
		case "deleteStudentParentRef": {
			JSONObject s = mainStudent(p);
			String other = req(p, "parentId");
			if (other.equals(s.getString("parentId")))
				throw new Fail(403, "不能删除主家长");
			JSONArray refs = s.getJSONArray("refs");
			refs.remove(index(refs, linked(s, other)));
			return r;
		}
		case "im/getToken": {
			String pid = auth(p);
			// The token is a string made up here, not one issued by the Rong IM service.
			if (!imTokens.containsKey(pid))
				imTokens.put(pid, "im" + pid + "-" + token());
			return r.put("token", imTokens.get(pid));
		}
		case "student": {
			String pid = auth(p);
			JSONArray main = new JSONArray(), linked = new JSONArray();
			for (JSONObject s : table("students")) {
				if (pid.equals(s.getString("parentId")))
					main.put(studentView(s));
				else if (ref(s, pid) != null)
					linked.put(studentView(s));
			}
			return r.put("studentList", main).put("studentListRef", linked);
		}
		case "getStudentDetail":
			return r.put("student", studentView(student(auth(p), p.get("studentId"))));
		case "modifystudent": {
			JSONObject q = new JSONObject(req(p, "student"));
			JSONObject s = student(auth(p), q.optString("studentId"));
			copy(q, s, STUDENT_EDITABLE);
			return r;
		}
		case "getMessageList": {
			List<JSONObject> students = students(p, "studentIdList");
			String type = req(p, "messagetype");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject m : table("messages"))
				for (JSONObject s : students)
					if (m.getString("messageType").equals(type) && (m.optString("studentId").equals(s.getString("studentId"))
							|| m.optString("classId").equals(s.getString("classId"))
							|| m.optString("schoolId").equals(cls(s).getString("schoolId")))) {
						list.add(m);
						break;
					}
			return r.put("messageList", page(list, "createTime", p,
					m -> pick(m, "messageId", "messageType", "title", "content", "createTime")));
		}
		case "getLeaveList":
			return r.put("leaveList", page(of("leaves", students(p, "studentIdList")), "leaveDate", p,
					l -> pick(l, "leaveId", "studentId", "cause", "description", "leaveDate", "status", "createTime")));
		case "addLeave": {
			JSONObject s = student(auth(p), p.get("studentId")), q = new JSONObject(req(p, "leave"));
			if (!Arrays.asList("1", "2", "3").contains(q.optString("cause")))
				throw new Fail(400, "请选择请假类型");
			if (q.optString("description").trim().isEmpty())
				throw new Fail(400, "请填写请假事由");
			table("leaves").add(new JSONObject().put("leaveId", id()).put("studentId", s.getString("studentId"))
					.put("cause", q.getString("cause")).put("description", q.getString("description"))
					.put("leaveDate", day(q.optString("leaveDate"))).put("status", "0").put("createTime", now()));
			return r;
		}
		case "getStudentTakerList":
			return r.put("takerList", page(of("takers", students(p, "studentIdList")), "createTime", p,
					t -> pick(t, "takerId", "studentId", "takerName", "idnumber", "telephone", "takeDate", "status", "createTime")));
		case "addStudentTaker": {
			JSONObject s = student(auth(p), p.get("studentId")), q = new JSONObject(req(p, "taker"));
			for (String k : new String[] { "takerName", "idnumber", "telephone" })
				if (q.optString(k).trim().isEmpty())
					throw new Fail(400, "请补充相应内容");
			table("takers").add(copy(q, new JSONObject(), "takerName", "idnumber", "telephone").put("takerId", id())
					.put("studentId", s.getString("studentId")).put("takeDate", day(q.optString("takeDate")))
					.put("status", "0").put("createTime", now()));
			return r;
		}
		case "getHomeworkList": {
			JSONObject s = student(auth(p), p.get("studentId"));
			String date = day(p.get("homeworkDate"));
			JSONArray list = new JSONArray();
			for (JSONObject h : table("homework"))
				if (h.getString("classId").equals(s.getString("classId")) && h.getString("homeworkDate").equals(date))
					list.put(pick(h, "homeworkId", "content", "homeworkDate").put("course", course(h.getString("courseId")))
							.put("completed", index(h.getJSONArray("doneBy"), s.getString("studentId")) >= 0 ? "1" : "0"));
			return r.put("homeworkList", list);
		}
		case "modifyHomeworkStatus": {
			JSONObject s = student(auth(p), p.get("studentId"));
			JSONObject h = must("homework", "homeworkId", req(p, "homeworkId"), "作业不存在");
			if (!h.getString("classId").equals(s.getString("classId")))
				throw new Fail(404, "作业不存在");
			if (index(h.getJSONArray("doneBy"), s.getString("studentId")) < 0)
				h.getJSONArray("doneBy").put(s.getString("studentId"));
			return r;
		}
		case "getClassCourseList": {
			JSONObject s = student(auth(p), p.get("studentId"));
			JSONArray list = new JSONArray();
			for (JSONObject c : all("classCourses", "classId", s.getString("classId")))
				list.put(pick(c, "classCourseId", "status").put("course", course(c.getString("courseId")))
						.put("teacher", teacher(c.getString("teacherId"))));
			return r.put("classCourseList", list);
		}
		case "getExamList": {
			JSONObject s = student(auth(p), p.get("studentId"));
			String sid = s.getString("studentId"), courseId = p.getOrDefault("courseId", "");
			List<String> types = ids(p.get("examtypes"));
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject e : all("exams", "classId", s.getString("classId")))
				if (types.contains(e.getString("examtype")) && (courseId.isEmpty() || courseId.equals(e.getString("courseId"))))
					list.add(e);
			return r.put("examList", page(list, "createtime", p, e -> pick(e, "examId", "examtype", "examname", "examdate",
					"average", "createtime", "sectionlist").put("course", course(e.getString("courseId")))
					.put("score", e.getJSONObject("scores").opt(sid)).put("comment", e.getJSONObject("comments").opt(sid))));
		}
		case "getTeacherList": {
			Map<String, JSONObject> teachers = new LinkedHashMap<>();
			for (JSONObject s : students(p, p.containsKey("studentIdList") ? "studentIdList" : "studentId")) {
				JSONObject c = cls(s);
				teachers.computeIfAbsent(c.getString("teacherId"), k -> new JSONObject());
				for (JSONObject cc : all("classCourses", "classId", c.getString("classId")))
					teachers.computeIfAbsent(cc.getString("teacherId"), k -> new JSONObject()).put(cc.getString("courseId"), true);
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONObject> e : teachers.entrySet()) {
				JSONArray courses = new JSONArray();
				for (JSONObject c : table("courses"))
					if (e.getValue().has(c.getString("courseId")))
						courses.put(pick(c, "courseId", "courseName"));
				list.put(teacher(e.getKey()).put("courseList", courses));
			}
			return r.put("teacherList", list);
		}
		case "getLocation": {
			JSONArray list = new JSONArray();
			for (JSONObject s : students(p, "studentIdList")) {
				JSONObject last = null;
				for (JSONObject l : all("locations", "studentId", s.getString("studentId")))
					if (last == null || l.getString("lasttime").compareTo(last.getString("lasttime")) > 0)
						last = l;
				if (last != null)
					list.put(new JSONObject().put("location", pick(last, "locationId", "longitude", "latitude", "reporttime",
							"sourceid", "power", "zonetype", "lasttime")).put("student", mini(s)));
			}
			return r.put("locationList", list);
		}
		case "getBarrierList": {
			Set<String> ids = new HashSet<>(), schools = new HashSet<>();
			for (JSONObject s : students(p, "studentIdList")) {
				ids.add(s.getString("studentId"));
				schools.add(cls(s).getString("schoolId"));
			}
			JSONArray common = new JSONArray(), school = new JSONArray(), parent = new JSONArray();
			for (JSONObject b : table("barriers")) {
				String type = b.getString("barrier_type");
				if (type.equals("1") ? schools.contains(b.getString("schoolId")) : ids.contains(b.getString("studentId")))
					(type.equals("0") ? common : type.equals("1") ? school : parent).put(barrierView(b));
			}
			return r.put("commonBarriers", common).put("schoolBarriers", school).put("parentBarriers", parent);
		}
		case "addBarrier": {
			JSONObject s = student(auth(p), p.get("studentId")), q = new JSONObject(req(p, "barrier"));
			if (!q.has("barrier_latitude") || !q.has("barrier_longitude"))
				throw new Fail(400, "请选择位置");
			JSONObject b = new JSONObject().put("barrier_id", id()).put("barrier_type", "2")
					.put("studentId", s.getString("studentId")).put("barrier_radius", 100).put("barrier_area", "2")
					.put("barrier_address", "").put("barrier_contactphone", "");
			table("barriers").add(place(q, b));
			return r;
		}
		case "modifyBarrier": {
			String pid = auth(p);
			student(pid, p.get("studentId"));
			JSONObject q = new JSONObject(req(p, "barrier")), b = own(pid, q.optString("barrier_id"));
			place(q, new JSONObject(b.toString()));
			place(q, b);
			return r;
		}
		case "deleteBarrier": {
			String pid = auth(p);
			student(pid, p.get("studentId"));
			table("barriers").remove(own(pid, p.get("barrier_id")));
			return r;
		}
		case "getTrack": {
			String date = day(p.get("date"));
			JSONArray list = new JSONArray();
			for (JSONObject s : students(p, "studentIdList")) {
				List<JSONObject> points = new ArrayList<>();
				for (JSONObject t : all("track", "studentId", s.getString("studentId")))
					if (t.getString("reporttime").startsWith(date))
						points.add(t);
				points.sort(Comparator.comparing(t -> t.optString("reporttime")));
				JSONArray a = new JSONArray();
				for (JSONObject t : points)
					a.put(new JSONObject().put("location", pick(t, "longitude", "latitude", "reporttime", "sourceid")));
				if (a.length() > 0)
					list.put(new JSONObject().put("student", mini(s)).put("locationList", a));
			}
			return r.put("trackList", list);
		}
		case "getBarrierAlarm": {
			String zone = p.getOrDefault("zonetype", "");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject a : of("alarms", students(p, "studentIdList")))
				if (a.getString("zonetype").equals(zone))
					list.add(a);
			return r.put("alarmList", page(list, "alarmtime", p, a -> pick(a, "msglevel", "msgtype", "subclass", "alarmdesc",
					"longitude", "latitude", "power", "alarmtime").put("extras", a.getJSONObject("extras").toString())
					.put("student", mini(find("students", "studentId", a.getString("studentId"))))));
		}
		case "getStudentRecordList": {
			JSONObject s = student(auth(p), p.get("studentId"));
			String upTo = norm(p.get("offset"));
			upTo = upTo.isEmpty() ? "9999" : upTo.substring(0, 10);
			List<JSONObject> records = all("records", "studentId", s.getString("studentId"));
			records.sort(Comparator.comparing(x -> x.optString("recordTime")));
			TreeMap<String, JSONArray> days = new TreeMap<>(Comparator.reverseOrder());
			for (JSONObject x : records) {
				String d = x.getString("recordTime").substring(0, 10);
				if (d.compareTo(upTo) <= 0)
					days.computeIfAbsent(d, k -> new JSONArray()).put(pick(x, "recordId", "recordevent", "recordTime",
							"recordChannel", "recordImage1", "recordImage2")
							.put("school", pick(find("schools", "schoolId", x.getString("schoolId")), "schoolId", "schoolName")));
			}
			JSONArray list = new JSONArray();
			int rows = rows(p);
			for (Map.Entry<String, JSONArray> e : days.entrySet())
				if (list.length() < rows)
					list.put(new JSONObject().put("recordDate", e.getKey()).put("recordList", e.getValue()));
			return r.put("recordDateList", list);
		}
		default:
			return null;
		}
	}

	synchronized byte[] image(String path, Map<String, String> p) throws JSONException {
		auth(p);
		switch (path) {
		case "studentHead": {
			String id = must("students", "studentId", p.get("studentId"), "学生不存在").getString("studentId");
			// A head picture is only what was uploaded since the last load; without one, this stub
			// sends a square of one fixed colour.
			return heads.containsKey("s" + id) ? heads.get("s" + id) : LocalServer.png(120, 0x4a90d9);
		}
		case "parentHead": {
			String id = must("parents", "parentId", p.get("parentId"), "家长不存在").getString("parentId");
			return heads.containsKey("p" + id) ? heads.get("p" + id) : LocalServer.png(120, 0x5cb85c);
		}
		case "teacherHead":
			// Every teacher gets the same square of one colour, and no route in this stub uploads
			// a teacher picture.
			must("teachers", "teacherId", p.get("teacherId"), "教师不存在");
			return LocalServer.png(120, 0xf0ad4e);
		default:
			String pic = p.getOrDefault("pic", "");
			if (find("records", "recordImage1", pic) == null && find("records", "recordImage2", pic) == null)
				throw new Fail(404, "图片不存在");
			// Any picture named by a record gives the same square of one colour here, 100 pixels
			// wide when the path ends in 100 and 480 otherwise, not the picture itself.
			return path.endsWith("100") ? LocalServer.png(100, 0x7f8c8d) : LocalServer.png(480, 0x95a5a6);
		}
	}

	private List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private JSONObject find(String table, String key, String value) {
		for (JSONObject o : table(table))
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	private JSONObject must(String table, String key, String value, String message) {
		JSONObject o = value == null ? null : find(table, key, value);
		if (o == null)
			throw new Fail(404, message);
		return o;
	}

	private List<JSONObject> all(String table, String key, String value) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : table(table))
			if (o.optString(key).equals(value))
				list.add(o);
		return list;
	}

	private List<JSONObject> of(String table, Collection<JSONObject> students) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject s : students)
			list.addAll(all(table, "studentId", s.getString("studentId")));
		return list;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		return copy(from, new JSONObject(), keys);
	}

	private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
		for (String k : keys)
			if (from.has(k))
				to.put(k, from.get(k));
		return to;
	}

	private static int index(JSONArray a, Object value) {
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == value || String.valueOf(a.opt(i)).equals(value))
				return i;
		return -1;
	}

	private static String req(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty())
			throw new Fail(400, "缺少参数" + key);
		return v;
	}

	private static String mobile(String phone) {
		if (phone == null || !phone.matches("1\\d{10}"))
			throw new Fail(400, "请填写正确的手机号码");
		return phone;
	}

	private static String password(Map<String, String> p) {
		String v = p.get("password");
		if (v == null || v.length() < 6)
			throw new Fail(400, "密码至少6位");
		return v;
	}

	private static String now() {
		return LocalDateTime.now().format(F);
	}

	static String norm(String s) {
		if (s == null || s.trim().isEmpty() || s.equals("0") || s.equals("null"))
			return "";
		String[] n = s.trim().split("\\D+");
		if (n.length < 3 || n[0].isEmpty())
			throw new Fail(400, "日期格式错误");
		int[] v = new int[6];
		for (int i = 0; i < Math.min(6, n.length); i++)
			v[i] = Integer.parseInt(n[i]);
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	private static String day(String s) {
		String d = norm(s);
		if (d.isEmpty())
			throw new Fail(400, "请选择日期");
		return d.substring(0, 10);
	}

	private static int rows(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.getOrDefault("rows", "10").trim()));
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<>();
		for (String id : String.valueOf(list).replaceAll("[\\[\\]\"\\s]", "").split(","))
			if (!id.isEmpty() && !id.equals("null"))
				ids.add(id);
		return ids;
	}

	private JSONArray page(List<JSONObject> items, String key, Map<String, String> p, View view) throws JSONException {
		String bound = norm(p.get("offset"));
		if (bound.compareTo(LocalDateTime.now().minusSeconds(60).format(F)) >= 0)
			bound = "";
		List<JSONObject> list = new ArrayList<>(items);
		Collections.reverse(list);
		list.sort(Comparator.comparing((JSONObject o) -> norm(o.optString(key))).reversed());
		JSONArray out = new JSONArray();
		int rows = rows(p);
		for (JSONObject o : list)
			if (out.length() < rows && (bound.isEmpty() || norm(o.optString(key)).compareTo(bound) < 0))
				out.put(view.of(o));
		return out;
	}

	private String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private String id() {
		return String.valueOf(++nextId);
	}

	private void sendCode(String phone, String action) {
		// This stub sends no text message: the six-digit code is only printed and kept in codes
		// and lastCodes, where tests read it through lastCode.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "|" + action, code);
		lastCodes.put(phone, code);
		System.out.println("[sms] " + phone + " " + action + " " + code);
	}

	private void useCode(String phone, String action, String code) {
		if (code == null || !code.equals(codes.get(phone + "|" + action)))
			throw new Fail(400, "验证码错误");
		codes.remove(phone + "|" + action);
	}

	private static byte[] image(byte[] file) {
		if (file == null || file.length == 0)
			throw new Fail(400, "请选择图片");
		return file;
	}

	private String auth(Map<String, String> p) {
		String pid = sessions.get(String.valueOf(p.get("token")));
		if (pid == null || find("parents", "parentId", pid) == null)
			throw new Fail(401, "登录已过期，请重新登录");
		return pid;
	}

	private JSONObject me(Map<String, String> p) {
		return find("parents", "parentId", auth(p));
	}

	private JSONObject ref(JSONObject student, String parentId) {
		JSONArray refs = student.optJSONArray("refs");
		for (int i = 0; refs != null && i < refs.length(); i++)
			if (refs.optJSONObject(i).optString("parentId").equals(parentId))
				return refs.optJSONObject(i);
		return null;
	}

	private JSONObject linked(JSONObject student, String parentId) {
		JSONObject ref = ref(student, parentId);
		if (ref == null)
			throw new Fail(404, "该家长未关联这个学生");
		return ref;
	}

	private JSONObject student(String pid, String studentId) throws JSONException {
		JSONObject s = must("students", "studentId", studentId, "学生不存在");
		if (!s.getString("parentId").equals(pid) && ref(s, pid) == null)
			throw new Fail(403, "您没有查看该学生的权限");
		return s;
	}

	private List<JSONObject> students(Map<String, String> p, String key) throws JSONException {
		String pid = auth(p);
		List<JSONObject> list = new ArrayList<>();
		for (String id : ids(p.get(key)))
			list.add(student(pid, id));
		if (list.isEmpty())
			throw new Fail(400, "请选择学生");
		return list;
	}

	private JSONObject mainStudent(Map<String, String> p) throws JSONException {
		JSONObject s = student(auth(p), p.get("studentId"));
		if (!s.getString("parentId").equals(auth(p)))
			throw new Fail(403, "只有主家长可以管理家长");
		return s;
	}

	private JSONObject cls(JSONObject student) throws JSONException {
		return find("classes", "classId", student.getString("classId"));
	}

	private JSONObject own(String pid, String barrierId) throws JSONException {
		JSONObject b = must("barriers", "barrier_id", barrierId, "位置不存在");
		if (b.getString("barrier_type").equals("1"))
			throw new Fail(403, "学校的位置不能修改或删除");
		student(pid, b.getString("studentId"));
		return b;
	}

	private JSONObject place(JSONObject q, JSONObject b) throws JSONException {
		copy(q, b, "barrier_name", "barrier_latitude", "barrier_longitude", "barrier_radius", "barrier_address",
				"barrier_area", "barrier_contactphone");
		b.put("barrier_name", b.optString("barrier_name").trim());
		if (b.getString("barrier_name").isEmpty())
			throw new Fail(400, "请填写位置名称");
		if (!Arrays.asList("1", "2").contains(b.getString("barrier_area")))
			throw new Fail(400, "请选择位置类型");
		if (b.optInt("barrier_radius") <= 0)
			b.put("barrier_radius", 100);
		b.put("barrier_latitude", b.getDouble("barrier_latitude")).put("barrier_longitude", b.getDouble("barrier_longitude"));
		for (JSONObject o : all("barriers", "studentId", b.getString("studentId")))
			if (o.getString("barrier_type").equals("2") && !o.getString("barrier_id").equals(b.getString("barrier_id"))) {
				if (o.getString("barrier_area").equals("1") && b.getString("barrier_area").equals("1"))
					throw new Fail(409, "不能设定多个地址为家");
				if (o.getString("barrier_name").equals(b.getString("barrier_name")))
					throw new Fail(409, "已有同名的位置");
			}
		return b;
	}

	private JSONObject parentView(JSONObject u) throws JSONException {
		return pick(u, "parentId", "parentName", "parentAddress", "telephone", "idnumber", "status");
	}

	private JSONObject teacher(String id) throws JSONException {
		return pick(find("teachers", "teacherId", id), "teacherId", "teacherName", "telephone");
	}

	private JSONObject course(String id) throws JSONException {
		return pick(find("courses", "courseId", id), "courseId", "courseName");
	}

	private static JSONObject mini(JSONObject s) throws JSONException {
		return pick(s, "studentId", "studentName");
	}

	private JSONObject barrierView(JSONObject b) throws JSONException {
		JSONObject v = pick(b, "barrier_id", "barrier_name", "barrier_address", "barrier_type", "barrier_longitude",
				"barrier_latitude", "barrier_radius", "barrier_contactphone", "barrier_area");
		return b.has("studentId") ? v.put("student", mini(find("students", "studentId", b.getString("studentId")))) : v;
	}

	private JSONObject studentView(JSONObject s) throws JSONException {
		JSONObject c = cls(s);
		JSONObject v = pick(s, STUDENT_KEYS);
		v.put("school", pick(find("schools", "schoolId", c.getString("schoolId")), "schoolId", "schoolNo", "schoolName",
				"schoolAddress", "contacts", "telephone", "faxnumber", "schoolType", "status"));
		v.put("grade", pick(c, "gradeId", "gradeName"));
		v.put("class", pick(c, "classId", "className").put("teacher", teacher(c.getString("teacherId"))));
		v.put("parent", parentView(find("parents", "parentId", s.getString("parentId"))).put("appellation",
				s.optString("appellation")));
		JSONArray refs = new JSONArray(), own = s.getJSONArray("refs");
		for (int i = 0; i < own.length(); i++)
			refs.put(parentView(find("parents", "parentId", own.getJSONObject(i).getString("parentId")))
					.put("appellation", own.getJSONObject(i).optString("appellation")));
		return v.put("parentListRef", refs);
	}
}
