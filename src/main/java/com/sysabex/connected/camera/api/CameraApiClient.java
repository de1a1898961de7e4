/*
 * Wraps one shared asynchronous HTTP client that signs users in, lists cameras, recordings and
 * events, starts and stops streams, changes camera settings and handles subscriptions and terms
 * acceptance. Request methods build a small JSON or form body, post it to baseUrl plus an endpoint
 * path, and hand the raw response to a caller-supplied handler. The matching parse* methods take
 * that response text and run it through parseBaseResponse, which raises ApiException on a non-zero
 * error code and returns the "model" object. Headers, timeout and cookie store are all set on the
 * one client, so they carry over from one request to the next.
 */
package com.sysabex.connected.camera.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ErrorHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.model.Credentials;
import com.sysabex.connected.camera.model.DeviceInfo;
import com.sysabex.connected.camera.model.LabeledRecording;
import com.sysabex.connected.camera.model.LockedRecording;
import com.sysabex.connected.camera.model.Recording;
import com.sysabex.connected.camera.model.Schedule;
import com.sysabex.connected.camera.model.Subscription;
import com.sysabex.connected.camera.model.ToggleState;
import com.sysabex.connected.camera.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraApiClient {

	/**
	 * Prefix for every relative path passed to buildUrl, so changing it moves all camera endpoints
	 * but not the sign-in URLs in login.
	 */
	public static String baseUrl;
	
	/**
	 * Context from the first getInstance call; each request is tagged with it, which lets
	 * cancelRequests find them, and cookie stores read and save through it.
	 */
	private final Context context;

	/**
	 * Shared by every request; a header added or a timeout set here stays in effect for all later
	 * requests, including ones that don't set their own.
	 */
	private AsyncHttpClient httpClient;
	
	private ErrorHandler errorHandler;
	/**
	 * The store clearCookies empties; the constructor fills it from the client's HTTP context and
	 * resetCookies replaces it.
	 */
	private CookieStore cookieStore;
	
	private static CameraApiClient instance;
	
	/**
	 * Creates the client on the first call only; later calls return the same object and ignore the
	 * context they are given.
	 */
	public static CameraApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new CameraApiClient(context);
		}
		
		return instance;
	}

	private CameraApiClient(Context context) {
		// baseUrl is static but assigned here, so it is set whenever the single instance is
		// created. The system property "camera.server" points it, the sign-in service and the media
		// host at another server.
		baseUrl = System.getProperty("camera.server", "https://camera-portal.example/");
		this.context = context;
		this.httpClient = new AsyncHttpClient();

		final PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		// A PersistentCookieStore saves cookies through the context, so a signed-in session can
		// outlast the process.
		this.httpClient.setCookieStore(cookieStore);
		// getErrorMessage returns null for every error and URL; the handler is given the same
		// persistent store as the client.
		this.errorHandler = new ErrorHandler() {
			
			@Override
			public String getErrorMessage(Throwable t, String url) {
				return null;
			}
		};
		
		// resetCookies() keeps this field on the store in use, which clearCookies() clears.
		this.cookieStore = (CookieStore) this.httpClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		this.errorHandler.setCookieStore(cookieStore);
	}

	/**
	 * The header is added to the shared client, so it goes out with every later request, not just
	 * the next one.
	 */
	public void setHeader(String name, String value) {
		this.httpClient.addHeader(name, value);
	}
	
	   
	/**
	 * Empties whichever store the field holds at the time, which is the one resetCookies last
	 * installed, if it was called.
	 */
	public void clearCookies() {
		this.cookieStore.clear();
	}
	
	/**
	 * A GET with query parameters and the same AJAX marker header the POST methods add.
	 */
	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.get(context, buildUrl(url), params, handler);
	}
	
	private String buildUrl(String url) {
		return baseUrl + url;
	}
	
	/**
	 * This installs a new, emptied store, which clearCookies() clears from then on.
	 */
	public void resetCookies() {
		final PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		// A new PersistentCookieStore loads the cookies saved earlier, so it is cleared before use
		// to start with none.
		cookieStore.clear();
		httpClient.setCookieStore(cookieStore);
		this.cookieStore = cookieStore;
	}
	
	/**
	 * Chooses the sign-in call from the credentials and posts JSON to the sign-in service, whose
	 * base URL comes from the system property, not from baseUrl.
	 */
	public void login(Credentials creds, AsyncHttpResponseHandler handler) {
		JSONObject request = new JSONObject();
		
		try {
			// With no saved token, username and password are sent to serviceLogin.json; a
			// non-empty token takes the other branch.
			if (TextUtils.isEmpty(creds.getToken())) {
				request.put("appId", "YOUR_APP_ID");
				request.put("username", creds.getUsername());
				request.put("password", creds.getPassword());
				// The server gets the flag as the string "yes" or "no", not as a JSON boolean.
				request.put("rememberMe", creds.isRemember() ? "yes" : "no");
				
				StringEntity body = new StringEntity(request.toString());
				
				this.httpClient.post(context, System.getProperty("camera.server", "https://auth-service.example/") + "BigLdapProxy/SDK/AuthAPI/serviceLogin.json",
					null, body, "application/json", handler);
			} else {
				// Token sign-in sends the client secret and the remember-me token to
				// requestAuthToken.json instead of a password.
				request.put("appId", "YOUR_APP_ID");
				request.put("clientSecret", creds.getSecret());
				request.put("rememberMeToken", creds.getToken());
				request.put("drl", "yes");
				
				StringEntity body = new StringEntity(request.toString());
				
				this.httpClient.post(context, System.getProperty("camera.server", "https://auth-service.example/") + "BigLdapProxy/SDK/AuthAPI/requestAuthToken.json",
						null, body, "application/json", handler);
			}
		} catch (Exception e) {
			// A JSON or encoding error is reported through the handler with a null body, and in
			// that case no request is made.
			handler.onFailure(e, null);
		}
	}
	
	/**
	 * Posts an empty JSON object "{}" to the stream list endpoint; the body carries no parameters.
	 */
	public void getStreamList(SessionRequest handler) {
		StringEntity entity = null;
		JSONObject request = new JSONObject();
		try {
			entity = new StringEntity(request.toString());
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
		}

		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/streamlist"), null, entity, "application/json", handler);
	}

	/**
	 * Builds a Subscription from the "model" object of a response that parseBaseResponse accepted.
	 */
	public Subscription parseCameraDetails(String responseBody) throws JSONException, ApiException {
		JSONObject details = parseBaseResponse(responseBody).getDetails();
		
		return Subscription.parse(details);
	}

	/**
	 * Returns null, not an empty list, when the response has no cameras, so callers must test for
	 * null.
	 */
	public List<Camera> parseCameraList(String responseBody) throws JSONException, ApiException {
		DeviceInfo info = parseBaseResponse(responseBody);
		
		JSONObject details = info.getDetails();
		JSONArray model  = details.optJSONArray("stream");
		// a single entry comes as an object instead of an array, and no cameras as no entry
		if(model == null)
		{
			model = new JSONArray();
			JSONObject single = details.optJSONObject("stream");
			if (single != null)
				model.put(single);
		}
		
		// An empty "stream" array and a missing entry both end here.
		if (model.length() == 0) {
			return null;
		}
		
		List<Camera> list = new ArrayList<Camera>(model.length());
		
		// Fields read with get* are required: a missing key throws JSONException and drops the
		// whole list. Fields read with opt* fall back to "", 0, false or NaN. For example, a
		// camera without "lat" gets latitude (float) NaN.
		for (int i = 0; i < model.length(); i++) {		
			JSONObject cameraJson = model.getJSONObject(i);
			Camera cam = new Camera();
			cam.setStatus(cameraJson.getString("subscriptionStatus"));
			cam.setName(cameraJson.getString("name"));
			cam.setId(cameraJson.getString("id"));
			cam.setOnline(cameraJson.getInt("online"));
			cam.setSnapshot(cameraJson.getString("snapshot"));
			cam.setEnabled(cameraJson.getInt("enabled"));
			cam.setSerial(cameraJson.getString("serial"));
			cam.setEncoding(cameraJson.optString("encoding"));
			cam.setRecordEnabled(cameraJson.optInt("enablerecord"));
			cam.setLatitude((float)cameraJson.optDouble("lat"));
			cam.setLongitude((float)cameraJson.optDouble("long"));
			cam.setClosed(cameraJson.getInt("closed"));
			cam.setModel(cameraJson.getString("model"));
			cam.setDetailedModel(cameraJson.getString("detailedmodel"));
			cam.setQuality(cameraJson.getInt("quality"));
			cam.setFlipMode(cameraJson.getInt("flipmode"));
			cam.setMotionSensitivity(cameraJson.getInt("motionsensivity"));
			cam.setFirmwareUpdate(cameraJson.getInt("firmwareupdate"));
			cam.setOfferJson(cameraJson.getString("offer"));
			cam.setStatusDescription(cameraJson.getString("subscriptionStatusDesc"));
			cam.setModelDescription(cameraJson.optString("cameraModelSysabexDesc"));
			cam.setRecordMode(cameraJson.optString("recordMode"));
		
			cam.setNightVision(cameraJson.getInt("nightvision"));
			cam.setPushInfo(cameraJson.optBoolean("pushInfo"));
			cam.setSmsInfo(cameraJson.optBoolean("smsInfo"));
			cam.setMailInfo(cameraJson.optBoolean("mailInfo"));
			cam.setSetUp(cameraJson.optInt("setup"));
			list.add(cam);
		}
		
		return list;
	}

	/**
	 * Example: {"errorCode":"7","errorMsg":"x"} throws ApiException("x", "7"), while
	 * {"errorCode":"0","model":{...}} and a body without errorCode both succeed.
	 */
	public DeviceInfo parseBaseResponse(String responseBody) throws JSONException, ApiException {
		DeviceInfo dInfo = new DeviceInfo();
		JSONObject jresult = new JSONObject(responseBody);
		// isNull is true both for a missing key and for JSON null, so either one leaves the code
		// null, which counts as success.
		dInfo.setErrorCode(jresult.isNull("errorCode") ? null : jresult.getString("errorCode"));
		dInfo.setErrorMessage(jresult.optString("errorMsg"));
		
		if ((dInfo.getErrorCode() != null) && !"0".equals(dInfo.getErrorCode())) {
			throw new ApiException(dInfo.getErrorMessage(), dInfo.getErrorCode());
		}
		
		// getDetails() is null when the response has no "model" object; successMsg falls back to
		// "".
		dInfo.setDetails(jresult.optJSONObject("model"));
		dInfo.setSuccessMessage(jresult.optString("successMsg"));
		return dInfo;
	}

	/**
	 * Asks for the event count of the current day only, by sending the same date as both bounds.
	 */
	public void getEventCount(SessionRequest handler) {
		JSONObject request = new JSONObject();
		
		Calendar cal = Calendar.getInstance();
		// Month, day and four-digit year with no separators, in the device's default time zone;
		// March 5 gives a string that begins "0305".
		String today = new SimpleDateFormat("MMddyyyy").format(cal.getTime());
		try {
			request.put("from", today);
			request.put("to", today);
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
	
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(request.toString());
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}

		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/eventcount"), null, entity, "application/json", handler);
	}

	/**
	 * Returns the count as the server's string form rather than a number, after parseBaseResponse
	 * has checked the error code.
	 */
	public String parseEventCount(String result) throws JSONException, ApiException {
		JSONObject jresult = parseBaseResponse(result).getDetails();
		return jresult.getString("eventcnt");
	}

	/**
	 * Differs from requestEvents only in the endpoint path; both go through sendSearch with the
	 * same body shape.
	 */
	public void requestVideos(Calendar startTime, Calendar endTime, String cameraId, int page, SessionRequest mode) {
		Schedule rec = new Schedule();
		rec.setStartTime(startTime);
		rec.setEndTime(endTime);
		rec.setPage(page);
		rec.setSerial(cameraId);
		rec.setHandler(mode);
		rec.setPath("invidyo/camera/videolist");
		
		sendSearch(rec);
	}
	
	public void requestEvents(Calendar startTime, Calendar endTime, String cameraId, int page, SessionRequest mode) {
		Schedule rec = new Schedule();
		rec.setStartTime(startTime);
		rec.setEndTime(endTime);
		rec.setPage(page);
		rec.setSerial(cameraId);
		rec.setHandler(mode);
		rec.setPath("invidyo/camera/eventlist");
		
		sendSearch(rec);
	}

	/**
	 * Turns a Schedule into a paged search body and posts it to the Schedule's path with the
	 * Schedule's handler.
	 */
	protected void sendSearch(Schedule rec) {
		StringEntity entity;
		JSONObject jbody = new JSONObject();
		
		SimpleDateFormat format = new SimpleDateFormat("MMddyyyy");

		try {
			// Null bounds and an empty serial are left out of the body rather than sent as empty
			// values.
			if(rec.getStartTime() != null)
			{
				jbody.put("from", format.format(rec.getStartTime().getTime()));
			}
			if(rec.getEndTime() != null)
			{
				jbody.put("to", format.format(rec.getEndTime().getTime()));
			}
			if(!TextUtils.isEmpty(rec.getSerial()))
			{
				jbody.put("serial", rec.getSerial());
			}
			 // Pages are always requested 20 items at a time; the page number is passed as given.
			 jbody.put("size", 20);
			jbody.put("page", rec.getPage());

		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
		
		try {
			entity = new StringEntity(jbody.toString());
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
			rec.getHandler().onFailure(e, null);
			entity = null;
		}
		
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl(rec.getPath()), null, entity, "application/json", rec.getHandler());
	}

	/**
	 * Sends the camera MAC id and allows 60 seconds, a timeout that then stays on the shared
	 * client.
	 */
	public void getCameraSubscription(String macId, SessionRequest handler) {
		JSONObject request  =new JSONObject();
		try {
			request.put("macId", macId);
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
		StringEntity entity = null;
		try {
			// The body is encoded as UTF-8 here, while the StringEntity(String) calls elsewhere
			// use the library's default charset.
			entity = new StringEntity(request.toString(),"UTF-8");
		} catch (UnsupportedCharsetException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}
		
		this.httpClient.setTimeout(60000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/getCameraSubscription"), null, entity, "application/json", handler);
	}
	
	/**
	 * Same body, charset and timeout as getCameraSubscription; only the endpoint differs.
	 */
	public void upgradeCameraSubscription(String macId, SessionRequest handler) {
		JSONObject request  =new JSONObject();
		try {
			request.put("macId", macId);
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(request.toString(),"UTF-8");
		} catch (UnsupportedCharsetException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}
		
		this.httpClient.setTimeout(60000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/upgradeCameraSubscription"), null, entity, "application/json", handler);
	}
	
	/**
	 * Same request shape again, posted to the add endpoint.
	 */
	public void addCameraSubscription(String macId, SessionRequest handler) {
		JSONObject request  =new JSONObject();
		try {
			request.put("macId", macId);
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(request.toString(),"UTF-8");
		} catch (UnsupportedCharsetException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}
		
		this.httpClient.setTimeout(60000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/addCameraSubscription"), null, entity, "application/json", handler);
	}
	
	/**
	 * Type "s" marks a live stream from a camera serial, and client "rtsp" is sent with it;
	 * startMediaStream uses the same endpoint for recordings.
	 */
	public void startStreaming(String serial, SessionRequest handler) {
		JSONObject request  =new JSONObject();
		try {
			request.put("serial", serial);
			request.put("type", "s");
			request.put("client", "rtsp");
			
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(request.toString(),"UTF-8");
		} catch (UnsupportedCharsetException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}
		
		this.httpClient.setTimeout(60000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/startstreaming"), null, entity, "application/json", handler);
	}
	
	
	/**
	 * Stops a live stream by serial with the same "s" type that startStreaming sent; no client
	 * field is included.
	 */
	public void stopStreaming(String serial, SessionRequest handler) {
		JSONObject request  =new JSONObject();
		try {
			request.put("serial", serial);
			request.put("type", "s");
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(request.toString(),"UTF-8");
		} catch (UnsupportedCharsetException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}
		
		this.httpClient.setTimeout(60000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/stopstreaming"), null, entity, "application/json", handler);
	}

	/**
	 * Reads the required "uri" value; a missing key throws JSONException.
	 */
	public String parseUri(String responseBody) throws JSONException, ApiException {
		JSONObject details = parseBaseResponse(responseBody).getDetails();
		String username = details.getString("uri");
		return username;
	}
	
	/**
	 * Reads the store back from the client's HTTP context each time, so after resetCookies it
	 * returns the new store.
	 */
	public CookieStore getCookieStore() {
		return (CookieStore) this.httpClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
	}

	/**
	 * Returns "" when the response has no successMsg, because parseBaseResponse reads it with
	 * optString.
	 */
	public String parseSuccessMessage(String responseBody) throws JSONException, ApiException {
		DeviceInfo dInfo = parseBaseResponse(responseBody);
		
		return dInfo.getSuccessMessage();
	}

	/**
	 * Uses a 30-second timeout, shorter than the 60 seconds of the streaming start and stop calls.
	 */
	public void openStream(String serial, SessionRequest handler) {
		StringEntity entity = null;
		JSONObject request = new JSONObject();
		try {
			request.put("serial", serial);
			entity = new StringEntity(request.toString());
		} catch (Exception e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}

		this.httpClient.setTimeout(30000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/openstream"), null, entity, "application/json", handler);
	}

	/**
	 * timePeriod is sent unchanged as "duration" next to the serial.
	 */
	public void closeStream(int timePeriod, String serial, SessionRequest handler) {
		StringEntity entity = null;
		JSONObject request = new JSONObject();
		try {
			request.put("serial", serial);
			request.put("duration", timePeriod);

			entity = new StringEntity(request.toString());
		} catch (Exception e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}

		this.httpClient.setTimeout(30000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/closestream"), null, entity, "application/json", handler);
	}

	/**
	 * Sends the boolean as a JSON boolean to the user subscription endpoint.
	 */
	public void updatePushInfo(String serial, boolean pushInfo, SessionRequest mode) {
		StringEntity entity = null;
		JSONObject request = new JSONObject();
		try {
			request.put("serial", serial);
			request.put("pushInfo", pushInfo);

			entity = new StringEntity(request.toString());
		} catch (Exception e) {
			AppLog.logException(e);
			mode.onFailure(e, null);
		}

		this.httpClient.setTimeout(30000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/updateusersubscription"), null, entity, "application/json", mode);
		
	}

	/**
	 * The integer is sent as text: setMotionSensitivity(id, 3) posts
	 * {"serial":id,"action":"motion_sensitivity","value":"3"}.
	 */
	public void setMotionSensitivity(String cameraId, int value, SessionRequest mode) {
		sendCameraBehavior("motion_sensitivity", cameraId, String.valueOf(value), mode);
	}
	
	public void setNightVision(String cameraId, int value, SessionRequest mode) {
		sendCameraBehavior("night_vision", cameraId, String.valueOf(value), mode);
	}
	
	public void setFlipMode(String cameraId, int value, SessionRequest mode) {
		sendCameraBehavior("flip_mode", cameraId, String.valueOf(value), mode);

	}
	
	public void setVideoQuality(String cameraId, int value, SessionRequest mode) {
		sendCameraBehavior("video_quality", cameraId, String.valueOf(value), mode);

	}

	/**
	 * Pan/tilt and image settings pass their string value unchanged, unlike the integer setters
	 * above.
	 */
	public void setPanTilt(String cameraId, String mode, SessionRequest handler) {
		sendCameraBehavior("pan_tilt", cameraId, mode, handler);
	}

	public void setImageSettings(String cameraId, String mode, SessionRequest handler) {
		sendCameraBehavior("image_settings", cameraId, mode, handler);
	}

	/**
	 * Shared body for all camera setting changes; the action name chooses the setting and the
	 * value is always a string.
	 */
	private void sendCameraBehavior(String action, String cameraId, String mode, SessionRequest handler) {
		StringEntity entity = null;
		JSONObject request = new JSONObject();
		try {
			request.put("serial", cameraId);
			request.put("action", action);

			request.put("value", mode);

			entity = new StringEntity(request.toString());
		} catch (Exception e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}

		this.httpClient.setTimeout(30000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/setcamerabehavior"), null, entity, "application/json", handler);
	}
	
	
	/**
	 * Returns null both when "eventcnt" is zero or missing and when no event entries follow.
	 */
	public List<LockedRecording> parseEventList(String result) throws JSONException, ApiException {
		JSONObject model = parseBaseResponse(result).getDetails();
		if (model.optInt("eventcnt") == 0) {
			return null;
		}
		
		JSONArray events = model.optJSONArray("event");
		// a single entry comes as an object instead of an array
		if(events == null)
		{
			events = new JSONArray();
			events.put(model.optJSONObject("event"));
		}
		
		if (events.length() == 0) {
			return null;
		}
		
		List<LockedRecording> recordings = new ArrayList<>(events.length());
		
		for (int i = 0; i < events.length(); i++) {		
			LockedRecording recording = new LockedRecording();
			
			JSONObject rJson = events.getJSONObject(i);
			
			// "eid" becomes the recording id; startMediaStream and downloadMedia later send it
			// back as "id".
			recording.setId(rJson.getLong("eid"));
			recording.setName(rJson.getString("camName"));
			recording.setDate(rJson.getString("date"));

			// notready, watched, snapshot and serial are all required; any missing one throws and
			// fails the whole list.
			recording.setNotReady(rJson.getInt("notready"));
			recording.setWatched(rJson.getInt("watched"));
			recording.setUrl(rJson.getString("snapshot"));
			recording.setSerial(rJson.getString("serial"));

			recordings.add(recording);
		}
		
		return recordings;
	}

	/**
	 * Plays a stored recording through the same startstreaming endpoint as a live camera, choosing
	 * the type from the recording's class.
	 */
	public void startMediaStream(Recording recording, SessionRequest handler) {
		JSONObject request  = new JSONObject();
		try {
			request.put("id", recording.getId());
			
			String type = null;
			// Events parsed by parseEventList are LockedRecording and get "e"; videos from
			// parseVideoList are LabeledRecording and get "v".
			if (recording instanceof LockedRecording) {
				type = "e";
			} else if (recording instanceof LabeledRecording) {
				type = "v";
			}
			
			// For any other Recording type, type stays null and JSONObject.put with a null value
			// leaves the key out of the body.
			request.put("type", type);
			
			request.put("client", "rtsp");
			
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(request.toString());
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}
		
		this.httpClient.setTimeout(60000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/startstreaming"), null, entity, "application/json", handler);		
	}
	
	/**
	 * The caller supplies the type letter; startMediaStream uses "e" for events and "v" for
	 * videos.
	 */
	public void stopMediaStream(long recordingId, String type, SessionRequest handler) {
		JSONObject request  =new JSONObject();
		try {
			request.put("id", recordingId);
			request.put("type", type);
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(request.toString());
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}
		
		this.httpClient.setTimeout(60000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/stopstreaming"), null, entity, "application/json", handler);
	}
	
	/**
	 * Same flow as parseEventList, but it reads "videocnt", the "video" entries and the "vid" id.
	 */
	public List<LabeledRecording> parseVideoList(String result) throws JSONException, ApiException {
		JSONObject model = parseBaseResponse(result).getDetails();
		if (model.optInt("videocnt") == 0) {
			return null;
		}
		
		JSONArray videos = model.optJSONArray("video");
		// a single entry comes as an object instead of an array
		if(videos == null)
		{
			videos = new JSONArray();
			videos.put(model.optJSONObject("video"));
		}
		
		if (videos.length() == 0) {
			return null;
		}
		
		List<LabeledRecording> recordings = new ArrayList<>(videos.length());
		
		for (int i = 0; i < videos.length(); i++) {		
			LabeledRecording recording = new LabeledRecording();
			
			JSONObject rJson = videos.getJSONObject(i);
			
			// vid, camName, date, notready and snapshot are required; a missing one throws and
			// drops the whole list.
			recording.setId(rJson.getLong("vid"));
			recording.setName(rJson.getString("camName"));
			recording.setDate(rJson.getString("date"));
			recording.setNotReady(rJson.getInt("notready"));
			recording.setUrl(rJson.getString("snapshot"));
			
			try {
				// "serial" is optional per video. A missing one leaves the serial "" instead of
				// failing the list.
				if(rJson.has("serial"))
				{
					recording.setSerial(rJson.getString("serial"));
				}
			} catch (Exception e) {
				AppLog.logException(e);
			}
			
			recordings.add(recording);
		}
		
		return recordings;
	}

	/**
	 * Signs in to the web portal with a form-encoded POST to baseUrl plus "doLogin", not to the
	 * JSON sign-in service used by login.
	 */
	public void loginWeb(String username, String password,
			AsyncHttpResponseHandler handler) {
		UrlEncodedFormEntity entity = null;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			// auth_source is a fixed form field sent with every web sign-in.
			nameValuePairs.add(new BasicNameValuePair("auth_source", "partner-isp"));
			entity = new UrlEncodedFormEntity(nameValuePairs);
		} catch (Exception e) {
			AppLog.logException(e);
		}

		// Cookies are cleared before posting, so the reply's session cookies are not mixed with
		// those of an earlier session.
		clearCookies();
		this.httpClient.setTimeout(60000);
		this.httpClient.post(context, buildUrl("doLogin"), null, entity, "application/x-www-form-urlencoded", handler);
	}

	/**
	 * Cancels every request tagged with the stored context; true lets requests already running be
	 * interrupted.
	 */
	public void cancelRequests() {
		this.httpClient.cancelRequests(context, true);
	}

	/**
	 * Chooses the download endpoint from the recording's class; any other type fails at once with
	 * a NullPointerException and no request is sent.
	 */
	public void downloadMedia(Recording recording, SessionRequest handler) {
		String action = null;
		
		if (recording instanceof LabeledRecording) {
			action = "downloadvideo";
		} else if (recording instanceof LockedRecording) {
			action = "downloadevent";
		}
		
		if (action == null) {
			handler.onFailure(new NullPointerException(), null);
		} else {
			requestMediaAction(action, recording.getId(), handler);
		}
	}

	/**
	 * The action becomes the last path segment: "downloadvideo" posts {"id":...} to
	 * "invidyo/camera/downloadvideo".
	 */
	private void requestMediaAction(String action, long id, SessionRequest handler) {
		StringEntity entity = null;
		JSONObject request = new JSONObject();
		try {
			request.put("id", id);
		} catch (JSONException e1) {
			AppLog.logException(e1);
		}
		
		try {
			entity = new StringEntity(request.toString());
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}
		
		this.httpClient.setTimeout(30000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/" + action), null, entity, "application/json", handler);
	}

	/**
	 * Posts an empty JSON object; parseTermCondition reads the reply.
	 */
	public void checkTermCondition(SessionRequest handler) {
		StringEntity entity = null;
		JSONObject request = new JSONObject();

		try {
			entity = new StringEntity(request.toString());
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}

		this.httpClient.setTimeout(30000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/checktermcondition"), null, entity, "application/json", handler);
	}

	/**
	 * The markup is read only when approval is false and is required then, so the title stays
	 * unset for users who have already approved.
	 */
	public ToggleState parseTermCondition(String result) throws JSONException, ApiException {
		JSONObject details = parseBaseResponse(result).getDetails();
		
		ToggleState accepted = new ToggleState();
		accepted.setActive(details.getBoolean("approved"));
		if (!accepted.isActive()) {
			accepted.setTitle(details.getString("templateMarkup"));
		}
		
		return accepted;
	}
	
	/**
	 * Sends the user's choice as a JSON boolean "approved".
	 */
	public void approveTermCondition(boolean approved, SessionRequest handler) {
		StringEntity entity = null;
		JSONObject request = new JSONObject();

		try {
			request.put("approved", approved);
			entity = new StringEntity(request.toString());
		} catch (Exception e) {
			AppLog.logException(e);
			handler.onFailure(e, null);
		}

		this.httpClient.setTimeout(30000);
		this.httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		this.httpClient.post(context, buildUrl("invidyo/camera/approvetermcondition"), null, entity, "application/json", handler);
		
	}

	/**
	 * Reads the required "sessionid" value from the details after the error check; a missing key
	 * throws JSONException.
	 */
	public String parseSessionId(String responseBody)  throws JSONException, ApiException  {
		JSONObject details = parseBaseResponse(responseBody).getDetails();
		String username = details.getString("sessionid");
		return username;
	}
}
