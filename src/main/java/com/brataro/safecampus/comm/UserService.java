/*
 * Wraps every account, student, parent, school-record and messaging request the app makes. Most
 * methods read the current token from LocalUserService and pack their arguments into a string map,
 * sometimes flattening a model into one JSON string under a single key. They then delegate to
 * HttpUtils, which returns a Result typed by the expected payload. Login, registration, password
 * reset and checkcode send no token, so they can run before a session exists. The two avatar
 * uploads instead drive HttpClient directly, parse the JSON reply themselves and store any new
 * token it carries, which every later call then reads.
 */
package com.brataro.safecampus.comm;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.model.ClassCourse;
import com.brataro.safecampus.model.Exam;
import com.brataro.safecampus.model.Homework;
import com.brataro.safecampus.model.Leave;
import com.brataro.safecampus.model.Message;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.Taker;
import com.brataro.safecampus.model.Teacher;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.HttpClient;
import com.brataro.safecampus.tool.HttpClientException;
import com.brataro.safecampus.tool.HttpResponse;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.utils.HttpUtils;
import com.brataro.safecampus.utils.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
    // 登陆
    public static Result<User> login(String name, String pwd) {
        JSONObject jobj=new JSONObject();
        try {
            // The login JSON holds a fixed "type" of "1" next to the credentials; it is sent as a
            // string under "parent", and the User is read back from the reply's "parent" field.
            jobj.put("type","1");
            jobj.put("loginname",name);
            jobj.put("password",pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("parent",jobj.toString());
        return HttpUtils.postJsonRetObj(User.class, HttpUrl.USER_LOGIN,params , "parent");
    }
    // 登出
    public static Result<Void> logout() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());

        // Only the token is sent; this method does not touch the locally stored token.
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_LOGOUT, params);
    }
    // 获取验证码
    public static Result<Void> checkcode(String telephone) {
        Map<String, String> params = new HashMap<>();
        params.put("telephone", telephone);
        // Sends no token, so it can be called before login.
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_CHECKCODE, params);
    }

    public static Result<Void> checkcode(String telephone, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("telephone", telephone);
        // Same URL as the one-argument overload, with an extra action value; the shorter overload
        // sends the telephone alone.
        params.put("action",action);
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_CHECKCODE, params);
    }

    // 获取验证码2
    public static Result<Void> checkcode2(String telephone) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("telephone", telephone);
        // Differs from checkcode by sending the token and using USER_CHECKCODE2, so it needs a
        // logged-in user.
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_CHECKCODE2, params);
    }
    // 忘记密码
    public static Result<Void> forgetPsd(String loginname, String password, String checkcode) {
        Map<String, String> params = new HashMap<>();
        params.put("loginname", loginname);
        params.put("password", password);
        params.put("checkcode", checkcode);
        // Names the account by loginname instead of a token, so the reset works without a session.
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_PSD_FORGET, params);
    }

    // 修改密码
    public static Result<Void> modifyPsd(String password, String checkcode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("password", password);
        params.put("checkcode", checkcode);
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_PSD_MODIFY, params);
    }

    // 注册
    public static Result<Void> regist(String password, String checkcode, String telephone, String parentName) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("checkcode", checkcode);
        params.put("telephone", telephone);
        params.put("parentName", parentName);
        // Registration also runs without a token; all four values go as separate parameters.
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_REGIST, params);
    }
    // 修改手机号码
    public static Result<Void> modifyPhone(String pak, String checkcode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("pak", pak);
        params.put("checkcode", checkcode);
        // pak is forwarded as given alongside the verification code.
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_MODIFY_TELEPHONE, params);
    }
    // 更新用户登录密码
    public static Result<Void> password(String password, String checkcode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("password", password);
        params.put("checkcode", checkcode);
        // Sends the same keys as modifyPsd but to USER_PASSWD.
        return HttpUtils.postJsonWithoutRet(HttpUrl.USER_PASSWD, params);
    }

    public static Result<List<Student>> getStudentInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        List<String> list=new ArrayList<>();
        list.add("studentList");
        list.add("studentListRef");
        // Two response keys, studentList and studentListRef, are handed to postListParams while
        // the return type is a single list, so how the two parts are combined is decided inside
        // postListParams.
        return HttpUtils.postListParams(Student.class, HttpUrl.STUDENT_INFO, params, list);
    }

    public static Result<List<Message>> getMessageList(String studentIdList, String offset, String rows,String messagetype ) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentIdList", studentIdList);
        params.put("offset",offset);
        params.put("rows",rows);
        params.put("messagetype",messagetype);
        // offset and rows page the messages; messagetype filters them and is passed through as
        // given.
        return HttpUtils.postList(Message.class, HttpUrl.MESSAGELIST, params, "messageList");
    }
    public static Result<List<Leave>> getLeaveList(String studentIdList, String offset, String rows ) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentIdList", studentIdList);
        params.put("offset",offset);
        params.put("rows",rows);
        return HttpUtils.postList(Leave.class, HttpUrl.LEAVE_LIST, params, "leaveList");
    }

    // getStudentTakerList
    public static Result<List<Taker>> getStudentTakerList(String studentIdList, String offset, String rows ) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentIdList", studentIdList);
        params.put("offset",offset);
        params.put("rows",rows);
        // Takers use the same offset and rows paging as the message and leave lists.
        return HttpUtils.postList(Taker.class, HttpUrl.STUDENT_TAKER, params, "takerList");
    }

    // 更新学生信息
    public static Result<Void> modifyStudent(Student student) {
        JSONObject jobj=new JSONObject();
        try {
            // All twelve student fields are copied on every call, whichever of them the caller
            // changed.
            jobj.put("studentId",student.getStudentId());
            jobj.put("studentAddress",student.getStudentAddress());
            jobj.put("telephone",student.getTelephone());
            jobj.put("birthday",student.getBirthday());
            jobj.put("bloodType",student.getBloodType());
            jobj.put("idnumber",student.getIdnumber());
            jobj.put("contactName1",student.getContactName1());
            jobj.put("contactPhone1",student.getContactPhone1());
            jobj.put("contactName2",student.getContactName2());
            jobj.put("contactPhone2",student.getContactPhone2());
            jobj.put("contactName3",student.getContactName3());
            jobj.put("contactPhone3",student.getContactPhone3());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        // The student travels as one JSON string under "student", beside the token.
        params.put("student", jobj.toString());

        return HttpUtils.postJsonWithoutRet(HttpUrl.STUDENT_MODIFYSTUDENT, params);
    }

    // 修改紧急联系人
    public static Result<Void> modifyStudentUrgentContacts(String studentId,String contactName1,String contactPhone1) {
        JSONObject jobj=new JSONObject();
        try {
            jobj.put("studentId",studentId);
            jobj.put("contactName1",contactName1);
            jobj.put("contactPhone1",contactPhone1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("student", jobj.toString());

        // Posts to the same endpoint as modifyStudent, but the JSON carries only the id and first
        // contact, so the server receives a partial student object.
        return HttpUtils.postJsonWithoutRet(HttpUrl.STUDENT_MODIFYSTUDENT, params);
    }

    public static Result<Void> uploadStudentHead(Student student){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        return HttpUtils.postJsonWithoutRet(HttpUrl.UPLOADSTUDENTHEAD, params);

    }

    // 更新图标
    public static Result<Void> iconUpdate(String studentId, String filepath) {
        // Delegates to upload with the student-avatar URL.
        return upload(HttpUrl.UPLOADSTUDENTHEAD, studentId, filepath);
    }


    // 上传学生头像文件
    public static Result<Void> upload(String url, String studentId, String filepath) {
        Result<Void> result = new Result<>();

        // A new HttpClient is built per call from the application context.
        HttpClient client = new HttpClient(SafeCampusApp.getInstance().getApplicationContext());
        try {
            // token and studentId go as ordinary parameters, and the file at filepath as the
            // "fileData" part, in the same request.
            HttpResponse response = client.post(url)
                    .param("token", LocalUserService.getToken())
                    .param("studentId", studentId)
                    .uploadWithParam("fileData", filepath);

            StringBuilder buffer = new StringBuilder();
            // The whole body is read before parsing, so a body that is not JSON fails in the
            // JSONObject constructor and lands in the parse-error branch.
            response.read(buffer);

            JSONObject jsonObject = new JSONObject(buffer.toString());
            // A token in the reply replaces the stored one before the code is checked, so it is
            // kept even when the upload is rejected, and later calls to LocalUserService.getToken
            // see it.
            if (!jsonObject.isNull("token")) {
                LocalUserService.storeToken(jsonObject.getString("token"));
            }

            if (!jsonObject.isNull("code")) {
                // Only code 200 counts as success; any other code marks failure and copies the
                // server's message when one is present. If the reply has no code field, neither
                // branch runs and the Result is returned without its success flag set here.
                if (jsonObject.getInt("code") == 200) {
                    result.setSuccess(true);
                } else {
                    result.setSuccess(false);
                    if (!jsonObject.isNull("message")) {
                        result.setMsg(jsonObject.getString("message"));
                    }
                }
            }

        } catch (HttpClientException e) {
            // Transport failures from HttpClient get the network-error message, kept apart from
            // the parse-error message below.
            result.setSuccess(false);
            result.setMsg("网络错误");

        } catch (JSONException | IOException e) {
            // Covers a reply that is not valid JSON, a code that is not a number, and read errors
            // from the response.
            result.setSuccess(false);
            result.setMsg("数据解析失败");
        }

        // Always returns a Result rather than throwing, so callers only check its success flag and
        // message.
        return result;
    }
    //更新家长资料
    public static Result<Void> modifyParent(User parent) {
        JSONObject jobj=new JSONObject();
        try {
            jobj.put("telephone",parent.getTelephone());
            jobj.put("parentAddress",parent.getParentAddress());
            jobj.put("idnumber",parent.getIdnumber());
            jobj.put("parentName",parent.getParentName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("parent", jobj.toString());

        return HttpUtils.postJsonWithoutRet(HttpUrl.STUDENT_MODIFYPARENT, params);
    }

    // 更新图标
    public static Result<Void> iconUpdateParent(String parentId, String filepath) {
        // Delegates to uploadParent with the parent-avatar URL.
        return uploadParent(HttpUrl.UPLOADPARENTHEAD, parentId, filepath);
    }
    // 上传家长头像文件
    public static Result<Void> uploadParent(String url, String parentId, String filepath) {
        Result<Void> result = new Result<>();

        HttpClient client = new HttpClient(SafeCampusApp.getInstance().getApplicationContext());
        try {
            // Same flow as upload, but the request names the owner by parentId instead of
            // studentId.
            HttpResponse response = client.post(url)
                    .param("token", LocalUserService.getToken())
                    .param("parentId", parentId)
                    .uploadWithParam("fileData", filepath);

            StringBuilder buffer = new StringBuilder();
            response.read(buffer);

            JSONObject jsonObject = new JSONObject(buffer.toString());
            // As in upload, a returned token is stored before the code is checked.
            if (!jsonObject.isNull("token")) {
                LocalUserService.storeToken(jsonObject.getString("token"));
            }

            if (!jsonObject.isNull("code")) {
                if (jsonObject.getInt("code") == 200) {
                    result.setSuccess(true);
                } else {
                    result.setSuccess(false);
                    if (!jsonObject.isNull("message")) {
                        result.setMsg(jsonObject.getString("message"));
                    }
                }
            }

        } catch (HttpClientException e) {
            result.setSuccess(false);
            result.setMsg("网络错误");

        } catch (JSONException | IOException e) {
            result.setSuccess(false);
            result.setMsg("数据解析失败");
        }

        return result;
    }
    public static Result<Void> addLeave(String studentId, Leave leave){
        JSONObject jobj=new JSONObject();
        try {
            jobj.put("cause",leave.getCause());
            jobj.put("description",leave.getDescription());
            // Only cause, description and leaveDate are sent; the student comes from the separate
            // studentId parameter, not from the Leave object.
            jobj.put("leaveDate",leave.getLeaveDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentId", studentId);
        params.put("leave",jobj.toString());


        return HttpUtils.postJsonWithoutRet(HttpUrl.LEAVE_ADD, params);
    }

    public static Result<Void> addTaker(String studentId, Taker taker){
        JSONObject jobj=new JSONObject();
        try {
            jobj.put("takerName",taker.getTakerName());
            jobj.put("idnumber",taker.getIdnumber());
            jobj.put("telephone",taker.getTelephone());
            jobj.put("takeDate",taker.getTakeDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentId", studentId);
        // Taker details travel as one JSON string under "taker", with studentId alongside.
        params.put("taker",jobj.toString());

        return HttpUtils.postJsonWithoutRet(HttpUrl.STUDENT_TAKER_ADD, params);
    }

    public static Result<List<Homework>> getHomeworkList(String studentId, String homeworkDate){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentId", studentId);
        params.put("homeworkDate",homeworkDate);
        // homeworkDate selects the day and is passed through without parsing.
        return HttpUtils.postList(Homework.class, HttpUrl.HOMEWORK_LIST, params, "homeworkList");
    }
    public static Result<List<Exam>> getExamList(String offset, String rows, String studentId, String examtypes
            ,String courseId){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("offset", offset);
        params.put("rows",rows);
        params.put("studentId", studentId);
        params.put("examtypes",examtypes);
        params.put("courseId",courseId);
        // examtypes and courseId narrow the list; offset and rows page it.
        return HttpUtils.postList(Exam.class, HttpUrl.EXAMLIST, params, "examList");
    }

    public static Result<List<ClassCourse>> getClassCourseList(String studentId){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentId", studentId);
        return HttpUtils.postList(ClassCourse.class, HttpUrl.CLASSCOURSELIST, params, "classCourseList");
    }
    public static Result<List<Teacher>> getTeacherList(String studentId){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentId", studentId);
        return HttpUtils.postList(Teacher.class, HttpUrl.GETTEACHERLIST, params, "teacherList");
    }

    //读取多个学生的教师列表
    public static Result<List<Teacher>> getTeacherList2(String studentId){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentIdList", studentId);
        // Same URL and response key as getTeacherList, but the value goes under studentIdList, so
        // the argument may name several students.
        return HttpUtils.postList(Teacher.class, HttpUrl.GETTEACHERLIST, params, "teacherList");
    }

    //作业已读
    public static Result<Void> setHomeworkState(String studentId,String  homeworkId){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentId", studentId);
        params.put("homeworkId",homeworkId);
        return HttpUtils.postJsonWithoutRet(HttpUrl.HOMEWORK_FINISH, params);
    }

    //获取IM token
    public static Result<Void> getIMToken(){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        // Unlike the other Void calls, this passes a response key "token" to postJsonWithoutRet;
        // what is done with that value is decided there.
        return HttpUtils.postJsonWithoutRet(HttpUrl.GETTOKEN, params,"token");
    }

    //获取当前家长信息
    public static Result<User> getParent(){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        // Reads the parent tied to the current token; the overload below looks up a parent by
        // telephone at a different URL.
        return HttpUtils.postJsonRetObj(User.class, HttpUrl.PARENT_GET, params, "parent");
    }

    public static Result<Student> getStudentDetail(String studentId){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentId", studentId);
        return HttpUtils.postJsonRetObj(Student.class, HttpUrl.STUDENTDETAIL, params, "student");
    }
    //getParent
    public static Result<User> getParent(String telephone){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("telephone", telephone);
        // Sends the telephone with the token and reads the User from the reply's "parent" field.
        return HttpUtils.postJsonRetObj(User.class, HttpUrl.GETPARENT, params, "parent");
    }
   //家长邀请
    public static Result<Void> addParentRef(String studentId,String parentId,String appellation){
        Map<String,String> params = new HashMap<>();
        params.put("token",LocalUserService.getToken());
        params.put("studentId",studentId);
        params.put("parentId",parentId);
        params.put("appellation",appellation);
        // appellation is sent as given with both ids; modifyStudentParentRef sends the same three
        // keys to a different URL.
        return HttpUtils.postJsonWithoutRet(HttpUrl.ADDSTUDENTPARENTREF,params);
    }

    //编辑家长关系
    public static Result<Void>modifyStudentParentRef(String studentId,String parentId,String appellation){
        Map<String,String> params = new HashMap<>();
        params.put("token",LocalUserService.getToken());
        params.put("studentId",studentId);
        params.put("parentId",parentId);
        params.put("appellation",appellation);
        return HttpUtils.postJsonWithoutRet(HttpUrl.MODIFYSTUDENTPARENTREF,params);
    }
    //删除家长关系
    public static Result<Void> deleteStudentParentRef(String studentId,String parentId){
        Map<String,String> params = new HashMap<>();
        params.put("token",LocalUserService.getToken());
        params.put("studentId",studentId);
        params.put("parentId",parentId);
        // Removes the link by studentId and parentId alone; no appellation is sent.
        return HttpUtils.postJsonWithoutRet(HttpUrl.DELETESTUDENTPARENTREF,params);
    }
}
