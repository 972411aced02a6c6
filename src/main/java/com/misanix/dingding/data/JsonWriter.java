/*
 * Builds the JSON request body for booking a trainer's time slots. The user and trainer ids go at
 * the top level, followed by a "times" array with one object per day. If JSONException is thrown
 * it is printed, and whatever was built so far is still returned as text.
 */
package com.misanix.dingding.data;

import com.misanix.dingding.data.entity.MyTrainerData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWriter {
	/**
	 * 收集约时间 Json
	 * @param uid 登录用户id
	 * @param jid 教练id
	 * @param times 约教练时间
	 */
	public static String commitTrainerTimeJson(long uid,long jid,ArrayList<MyTrainerData.YuyueTimeData> times){
		JSONObject json = new JSONObject();
		try{
			json.put("userid", uid);
			json.put("jiaolianid", jid);
			JSONArray arr=new JSONArray();
			for(int i=0;i<times.size();i++){
				MyTrainerData.YuyueTimeData day=times.get(i);
				// Null entries are skipped, so the "times" array can be shorter than the input
				// list.
				if(day!=null){
					JSONObject obj=new JSONObject();
					obj.put("date", day.getDate());
					obj.put("am", day.getStateAm());
					obj.put("pm", day.getStatePm());
					arr.put(obj);
				}
			}
			json.put("times", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
