/*
 * Builds token-authenticated requests for a student's live location, geofences, movement tracks,
 * fence alarms and record dates, and for adding, changing and deleting fences. Every method reads
 * the current token from LocalUserService at call time and puts it with the caller's arguments
 * into a string map. It then hands that map to HttpUtils with a URL from HttpUrl and the response
 * key or keys to read. Nothing is kept between calls, so a token must already be stored before any
 * method here runs.
 */
package com.brataro.safecampus.comm;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.model.Alarm;
import com.brataro.safecampus.model.Barrier;
import com.brataro.safecampus.model.Location;
import com.brataro.safecampus.model.RecordDate;
import com.brataro.safecampus.model.Track;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.utils.HttpUtils;
import com.brataro.safecampus.utils.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置、围栏服务
 * 获取位置，设置围栏，获取轨迹，围栏通知
 **/
public class LocationService {
    // 获取位置
    public static Result<List<Location>> getLocations(String studentIdList){
        Map<String,String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentIdList", studentIdList);
        // "locationList" names the reply field that postList turns into Location objects;
        // studentIdList is forwarded unchanged.
        return HttpUtils.postList(Location.class, HttpUrl.STUDENT_LOCATION, params, "locationList");
    }

    // 获取围栏列表，按公共、学校、家长三类分组
    public static Result<HashMap<String,List<Barrier>>> getBarrier(String studentIdList){
        Map<String,String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentIdList", studentIdList);
        List<String> list=new ArrayList<>();
        list.add("commonBarriers");
        list.add("schoolBarriers");
        list.add("parentBarriers");
        // Three response keys are passed, and the return type is a map of barrier lists rather
        // than one list, so each named group of fences comes back as its own list; adding a group
        // means extending this key list.
        return HttpUtils.postList(Barrier.class, HttpUrl.BARRIER_LIST, params, list);
    }

    // 获取轨迹列表
    public static Result<List<Track>> getTrack(String studentIdList, String date){
        Map<String,String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentIdList", studentIdList);
        params.put("date", date);
        return HttpUtils.postList(Track.class, HttpUrl.TRACK_LIST_GET, params, "trackList");
    }

    // 获取围栏报警列表
    public static Result<List<Alarm>> getBarrierAlarm(String studentIdList, String offset, String rows, String zonetype){
        Map<String,String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentIdList", studentIdList);
        params.put("offset",offset);
        params.put("rows",rows);
        params.put("zonetype",zonetype);
        // offset and rows page the alarms and are passed as strings; a caller moves to the next
        // page by raising offset by rows, for example 0 then 20 with rows 20.
        return HttpUtils.postList(Alarm.class, HttpUrl.BARRIER_ALARM_LIST, params, "alarmList");
    }

    // 获取学生记录日期列表
    public static Result<List<RecordDate>>getStudentRecordList(String studentId, String offset, String rows){
        Map<String,String> params = new HashMap<>();
        params.put("token", LocalUserService.getToken());
        params.put("studentId", studentId);
        params.put("offset",offset);
        params.put("rows",rows);
        // Takes a single studentId, unlike the other readers here, which take studentIdList.
        return HttpUtils.postList(RecordDate.class, HttpUrl.STUDENT_RECORD_LIST, params, "recordDateList");
    }

    public static Result<Void> BarrierDelete(String studentId,String barrier_id){
        Map<String,String> params=new HashMap<>();
        params.put("token",LocalUserService.getToken());
        params.put("studentId",studentId);
        params.put("barrier_id",barrier_id);
        // Only the two ids and the token are sent; the Result<Void> tells the caller just success
        // or failure.
        return HttpUtils.postJsonWithoutRet(HttpUrl.BARRIER_DELETE,params);
    }

    public static Result<Void> BarrierModifyState(String studentId,Barrier barrier){
        JSONObject jobj=new JSONObject();
        try {
            // barrier_id is the one key this message has that BarrierAdd's lacks, tying the change
            // to an existing fence; the other seven keys are the same.
            jobj.put("barrier_id",barrier.getBarrier_id());
            jobj.put("barrier_name",barrier.getBarrier_name());
            jobj.put("barrier_longitude",barrier.getBarrier_longitude());
            jobj.put("barrier_latitude",barrier.getBarrier_latitude());
            jobj.put("barrier_radius",barrier.getBarrier_radius());
            jobj.put("barrier_address",barrier.getBarrier_address());
            jobj.put("barrier_contactphone",barrier.getBarrier_contactphone());
            jobj.put("barrier_area",barrier.getBarrier_area());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,String> params=new HashMap<>();
        params.put("token",LocalUserService.getToken());
        params.put("studentId",studentId);
        // The whole fence travels as one JSON string under "barrier" in the parameter map, not as
        // separate parameters.
        params.put("barrier",jobj.toString());
        return HttpUtils.postJsonWithoutRet(HttpUrl.BARRIER_MODIFY,params);
    }
    public static Result<Void> BarrierAdd(String studentId, Barrier barrier){
        JSONObject jobj=new JSONObject();
        try {
            // No barrier_id is sent when adding; only the fence's name, position, radius, address,
            // area and contact phone go out.
            jobj.put("barrier_name",barrier.getBarrier_name());
            jobj.put("barrier_longitude",barrier.getBarrier_longitude());
            jobj.put("barrier_latitude",barrier.getBarrier_latitude());
            jobj.put("barrier_radius",barrier.getBarrier_radius());
            jobj.put("barrier_address",barrier.getBarrier_address());
            jobj.put("barrier_area",barrier.getBarrier_area());
            jobj.put("barrier_contactphone",barrier.getBarrier_contactphone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,String> params=new HashMap<>();
        params.put("token",LocalUserService.getToken());
        params.put("studentId",studentId);
        params.put("barrier",jobj.toString());
        return HttpUtils.postJsonWithoutRet(HttpUrl.BARRIER_ADD,params);
    }
}
