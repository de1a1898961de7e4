/*
 * Shows a paged list of alarm events for a date range and keyword, and starts playback of the one
 * the user taps. search resets the paging state and asks for the first page. Each later page is
 * requested by loadMoreIfNeeded once scrolling stops near the end of the list. One shared
 * AlarmsResponseHandler appends every page to the adapter and keeps page, loading and endReached
 * in step, stepping page back when a request fails. A tap either plays at once when a session is
 * active, or first fetches the camera's subscription, which can hold playback back with a toast or
 * an offer dialog.
 */
package com.sysabex.connected.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.model.LockedRecording;
import com.sysabex.connected.camera.model.Subscription;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.DeviceUtils;
import com.sysabex.connected.camera.util.EventAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class CameraSearchAlarmsActivity extends CameraSearchActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * Starts empty; each parsed page is appended to it, and search clears it.
	 */
	private EventAdapter<LockedRecording> adapter;
	// FIXME page should not be public!!!
	public int page = 1;
	/**
	 * Set while a page request is in flight so loadMoreIfNeeded cannot start a second one; cleared
	 * on success and in afterError.
	 */
	public boolean loading;

	/**
	 * Last values reported by onScroll, read later by loadMoreIfNeeded when scrolling stops.
	 */
	private int firstVisibleItem, visibleItemCount, totalItemCount;
	private int scrollState;
	/**
	 * Criteria of the latest search, reused by loadNextPage so every page asks for the same range
	 * and keyword.
	 */
	private Calendar startDate2, endDate2;
	private String keyword;
	private View footerView;

	/**
	 * Set only when a page parses to null; an empty list does not stop paging.
	 */
	private boolean endReached;
	/**
	 * Built once in onCreate and reused for the first page and every later page.
	 */
	private AlarmsResponseHandler handler;
	/**
	 * Holds only the page most recently returned, not the whole list.
	 */
	private List<LockedRecording> alarms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.camera_search_alarms_act_title));
		Analytics.startActivityTracking(this, "Search Alarms", "/SearchAlarms");
		setCameras(getIntent().getParcelableArrayListExtra("camera.list"));
		footerView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_item_loading, null);
		// The footer is added before setAdapter so the list can take footers later, then removed
		// right after, so it only appears while a further page loads.
		disablePermanentMenuKey().addFooterView(footerView);
		adapter = new EventAdapter<LockedRecording>(getApplicationContext(), R.layout.list_item_event,
				new ArrayList<LockedRecording>());
		handler = new AlarmsResponseHandler(this, disablePermanentMenuKey());
		disablePermanentMenuKey().setAdapter(adapter);
		disablePermanentMenuKey().removeFooterView(footerView);
		disablePermanentMenuKey().setOnItemClickListener(this);
		disablePermanentMenuKey().setOnScrollListener(this);
		if (AppPreferences.getInstance(getApplicationContext()).shouldShowAlarmsSearchInfo()) {
			showInfoDialog(
					getResources().getString(R.string.camera_search_alarms_act_showinfo),
					14);
		}
	}

	@Override
	public void search(Calendar startDate, Calendar endDate, String keyword) {
		this.startDate2 = startDate;
		this.endDate2 = endDate;
		this.keyword = keyword;
		// Page 0 is sent with this request and the post-increment leaves page at 1, which is how
		// onSuccess recognises the first response.
		page = 0;
		adapter.clear();
		endReached = false;
		loading = false;
		// The first request gets the list as its anchor view; loadNextPage clears it for later
		// pages.
		handler.setProgressView(disablePermanentMenuKey());
		CameraApiClient.getInstance(this).requestEvents(startDate, endDate, keyword, page++,
				handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final LockedRecording alarm = (LockedRecording) parent.getItemAtPosition(position);
		AppLog.logInfo(alarm.getName() + " " + position);

		final String serial = alarm.getSerial();

		// Events with an empty serial do nothing on tap; only events with a serial go through the
		// subscription check.
		if (!TextUtils.isEmpty(serial)) {
			SessionRequest subscriptionGetRequestHandler = new SessionRequest(this,
					disablePermanentMenuKey()) {

				@Override
				protected void onRequestError(Throwable e, String response) {
					showToast(R.string.unknown_error2);
				}

				@Override
				protected void onApiError(ApiException e, String response) {
					showToast(e.getMessage());
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(int arg0, String response) {
					try {
						Subscription subscripton = CameraApiClient.getInstance(getApplicationContext())
								.parseCameraDetails(response);
						// A subscription still awaiting confirmation only shows a toast and never
						// starts playback.
						if ("waiting_modification".equals(subscripton.getStatus())) {
							Toast.makeText(appContext, R.string.waiting_subscription_confirmation,
									Toast.LENGTH_SHORT).show();
						} else {
							// If the offer lacks wifi and the device is on wifi, the offer dialog
							// replaces playback; the same offer on mobile data plays. An offer
							// with wifi always plays.
							if (!subscripton.getOffer().isWifiEnabled()) {
								if (DeviceUtils.isWifiConnected(getApplicationContext())
										&& subscripton != null
										&& !subscripton.getOffer().isWifiEnabled()) {
									OfferDialog dialog = new OfferDialog(
											CameraSearchAlarmsActivity.this,
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
												}

											});
									dialog.show();
								} else {
									playAlarm(alarm, disablePermanentMenuKey());
								}
							} else {
								playAlarm(alarm, disablePermanentMenuKey());
							}
						}
					} catch (JSONException | ApiException e) {
						// Parse failures are passed to onFailure together with the raw response.
						onFailure(e, response);
					}
				}

			};
			// An active session skips the subscription request and plays straight away.
			if (AppPreferences.getInstance(getApplicationContext()).getSessionActive()) {
				playAlarm(alarm, disablePermanentMenuKey());
			} else
				CameraApiClient.getInstance(getApplicationContext()).getCameraSubscription(serial,
						subscriptionGetRequestHandler);
		}
	}

	/**
	 * Asks the API for a media stream for the alarm and, on success, opens VideoActivity with the
	 * parsed stream URI; view only supplies the context for the Intent.
	 */
	private void playAlarm(final LockedRecording alarm, final View view) {
		CameraApiClient.getInstance(getApplicationContext()).startMediaStream(alarm,
				new SessionRequest(this, disablePermanentMenuKey()) {

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				try {
					String uri = CameraApiClient.getInstance(getApplicationContext())
							.parseUri(response);

					Intent i = new Intent(view.getContext(), VideoActivity.class);
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("extra.camera", alarm.getName());
					i.putExtra("uri.video", uri);
					i.putExtra("extra.is.wifi", false);
					i.putExtra("extra.playable.id", alarm.getId());
					i.putExtra("extra.playable.type", "e");
					getApplicationContext().startActivity(i);

				} catch (Exception e) {
					onFailure(e, response);
				}
			}

			@Override
			protected void onRequestError(Throwable e, String response) {
				showToast(R.string.unknown_error2);
			}

			@Override
			protected void onApiError(ApiException e, String response) {
				showToast(e.getMessage());
			}

			@Override
			protected void afterError(Throwable e, String msg) {
				super.afterError(e, msg);
				AppLog.logError(msg, e);
			}
		});
	}

	/**
	 * Its callbacks write the activity's paging fields directly, so one instance keeps all page
	 * requests of this screen consistent.
	 */
	private final class AlarmsResponseHandler extends SessionRequest {
		public void setProgressView(View progressView) {
			// Sets the anchorView field inherited from SessionRequest; search passes the list,
			// loadNextPage passes null.
			this.anchorView = progressView;
		}

		private AlarmsResponseHandler(Context context, View view) {
			super(context, view);
		}

		@Override
		protected void onRequestError(Throwable e, String msg) {
			showToast(R.string.unknown_error2);
		}

		@Override
		protected void onApiError(ApiException e, String msg) {
			showToast(e.getMessage());
		}

		@Override
		protected void afterError(Throwable e, String msg) {
			super.afterError(e, msg);
			AppLog.logError(msg, e);
			loading = false;
			// Undoes the post-increment so the next scroll asks for the failed page again; for
			// example, if page 2 fails, page goes from 3 back to 2.
			page--;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			super.onSuccess(statusCode, headers, response);
			try {
				alarms = CameraApiClient.getInstance(getApplicationContext())
						.parseEventList(response);
				if (alarms == null)
					endReached = true;

				// Because page is already 1 while the first response arrives, the no-record toast
				// appears only when the first page is empty.
				if ((alarms == null || alarms.size() <= 0) && page == 1) {
					showToast(R.string.camera_search_records_act_norecord);
				}
				adapter.addEvents(alarms);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				onFailure(e, response);
			}
			// Cleared after both success and a caught parse error, so the next idle scroll may
			// load again.
			loading = false;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Takes the loading footer off once the request has finished.
			disablePermanentMenuKey().removeFooterView(footerView);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Paging is checked only when the scroll state changes, not on every onScroll callback.
		loadMoreIfNeeded();
	}

	// loads the next page once scrolling stops past 80% of the list
	private void loadMoreIfNeeded() {
		// scrollState 0 is the idle state. For example, with 20 rows, first 10 and 7 visible, 17 >
		// 16 and the next page loads.
		if (visibleItemCount > 0
				&& scrollState == 0
				&& firstVisibleItem + visibleItemCount > 0.8 * totalItemCount && !loading
				&& !endReached) {
			// The footer can't be selected, so a tap on it reaches no item click.
			disablePermanentMenuKey().addFooterView(footerView, null, false);
			loading = true;
			loadNextPage();
			// When the list is scrolled exactly to its end, this selects the last data row, which
			// sits just above the newly added footer.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				disablePermanentMenuKey().setSelection(adapter.getCount() - 1);
			}
		}
	}

	private void loadNextPage() {
		// Paging requests drop the anchor view that search set; the footer marks the load instead.
		handler.setProgressView(null);
		CameraApiClient.getInstance(getApplicationContext()).requestEvents(startDate2, endDate2,
				keyword, page++, handler);
	}
}
