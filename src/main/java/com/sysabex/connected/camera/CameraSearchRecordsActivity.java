/*
 * Shows a paged list of recordings for a date range and keyword, and starts playback of the one
 * the user taps. search clears the list and asks for page 0. loadMoreIfNeeded asks for the
 * following pages once scrolling comes to rest near the end. A single RecordsResponseHandler
 * appends each page, clears the loading flag, and on error steps page back so the failed page is
 * asked for again. A tap on a recording that has a serial checks the session or the camera's
 * subscription before playing; a recording without a serial plays at once.
 */
package com.sysabex.connected.camera;

import android.app.Activity;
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
import com.sysabex.connected.camera.model.LabeledRecording;
import com.sysabex.connected.camera.model.Subscription;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.CameraListAdapter;
import com.sysabex.connected.camera.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class CameraSearchRecordsActivity extends CameraSearchActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * Begins empty; parsed pages are added through addAllCameras, and search clears it.
	 */
	private CameraListAdapter adapter;
	// FIXME page should not be public!!!
	public int page = 1;
	/**
	 * Guards against overlapping page requests: set before loadNextPage, reset in onSuccess and
	 * afterError.
	 */
	public boolean loading;

	/**
	 * Scroll position saved by onScroll for the next idle-state check.
	 */
	private int firstVisibleItem, visibleItemCount, totalItemCount;
	private int scrollState;
	/**
	 * Range and keyword of the current search; loadNextPage repeats them for every later page.
	 */
	private Calendar startDate3, endDate3;
	private String keyword;
	private View footerView;

	/**
	 * Becomes true only when parseVideoList returns null; an empty page keeps paging enabled.
	 */
	private boolean endReached;
	private RecordsResponseHandler handler;
	/**
	 * Only the latest page, overwritten by each response.
	 */
	private List<LabeledRecording> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.camera_search_records_act_title);
		Analytics.startActivityTracking(this, "Search Records", "/SearchRecords");
		setCameras(getIntent().getParcelableArrayListExtra("camera.list"));
		footerView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_item_loading, null);
		// Adding then removing the footer around setAdapter prepares the list to accept the footer
		// later without showing it now.
		disablePermanentMenuKey().addFooterView(footerView);
		adapter = new CameraListAdapter(getApplicationContext(), R.layout.list_item_event,
				new ArrayList<LabeledRecording>());
		handler = new RecordsResponseHandler(this, disablePermanentMenuKey());
		disablePermanentMenuKey().setAdapter(adapter);
		disablePermanentMenuKey().removeFooterView(footerView);
		disablePermanentMenuKey().setOnItemClickListener(this);
		disablePermanentMenuKey().setOnScrollListener(this);
		if (AppPreferences.getInstance(getApplicationContext()).shouldShowRecordsSearchInfo()) {
			showInfoDialog(
					getResources().getString(R.string.camera_search_records_act_showinfo),
					13);
		}

	}

	@Override
	public void search(Calendar startDate, Calendar endDate, String keyword) {
		this.startDate3 = startDate;
		this.endDate3 = endDate;
		this.keyword = keyword;
		// The request uses page 0 and the post-increment leaves page at 1, matching the page == 1
		// test for the first response.
		page = 0;
		adapter.clear();
		endReached = false;
		loading = false;
		// Only this first request keeps the list as the handler's anchor view.
		handler.setProgressView(disablePermanentMenuKey());
		CameraApiClient.getInstance(this).requestVideos(startDate, endDate, keyword, page++,
				handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final LabeledRecording record = (LabeledRecording) parent.getItemAtPosition(position);

		// The id is read here, while the Intent in playRecording takes record.getId() itself.
		long rId = record.getId();
		final String serial = record.getSerial();

		// Unlike alarms, a recording with an empty serial is played straight away with no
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
						// A pending subscription change blocks playback and only shows a toast.
						if ("waiting_modification".equals(subscripton.getStatus())) {
							Toast.makeText(appContext, R.string.waiting_subscription_confirmation,
									Toast.LENGTH_SHORT).show();
						} else {
							// Playback is replaced by the offer dialog only when the offer has no
							// wifi and the device is connected to wifi; every other case plays.
							if (!subscripton.getOffer().isWifiEnabled()) {

								if (DeviceUtils.isWifiConnected(getApplicationContext())
										&& subscripton != null
										&& !subscripton.getOffer().isWifiEnabled()) {
									OfferDialog dialog = new OfferDialog(
											CameraSearchRecordsActivity.this,
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
												}

											});
									dialog.show();
								} else {
									playRecording(record, disablePermanentMenuKey());
								}
							} else {
								playRecording(record, disablePermanentMenuKey());
							}
						}
					} catch (JSONException | ApiException e) {
						// JSON and API parse errors go to onFailure along with the response text.
						onFailure(e, response);
					}
				}

			};
			// With an active session there is no subscription request; the recording plays
			// immediately.
			if (AppPreferences.getInstance(getApplicationContext()).getSessionActive()) {
				playRecording(record, disablePermanentMenuKey());
			} else
				CameraApiClient.getInstance(getApplicationContext()).getCameraSubscription(serial,
						subscriptionGetRequestHandler);
		} else {
			playRecording(record, disablePermanentMenuKey());
		}

	}

	/**
	 * Starts a media stream for the recording, parses the returned URI and opens VideoActivity
	 * with it, tagging the playable type as "v".
	 */
	private void playRecording(final LabeledRecording record, final View view) {
		CameraApiClient.getInstance(getApplicationContext()).startMediaStream(record,
				new SessionRequest(this, disablePermanentMenuKey()) {

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				try {

					String uri = CameraApiClient.getInstance(getApplicationContext())
							.parseUri(response);

					Intent i = new Intent(view.getContext(), VideoActivity.class);
					// Needed because startActivity is called on the application context, not on an
					// activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("extra.camera", record.getName());
					i.putExtra("uri.video", uri);
					i.putExtra("extra.is.wifi", false);
					i.putExtra("extra.playable.id", record.getId());
					i.putExtra("extra.playable.type", "v");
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
	 * Shared by search and loadNextPage; its callbacks change the activity's paging fields, so the
	 * calls to it must stay paired with loading being set.
	 */
	private final class RecordsResponseHandler extends SessionRequest {
		public void setProgressView(View progressView) {
			// Assigns the anchorView field inherited from SessionRequest; null is passed while
			// paging.
			this.anchorView = progressView;
		}

		private RecordsResponseHandler(Activity activity, View view) {
			super(activity, view);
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
			// Rolls back the page++ of the failed request; for example, a failed page 3 leaves
			// page at 3 instead of 4, so scrolling retries it.
			page--;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			super.onSuccess(statusCode, headers, response);
			try {
				records = CameraApiClient.getInstance(getApplicationContext())
						.parseVideoList(response);
				if (records == null)
					endReached = true;

				// page equals 1 only during the first response, so the toast is shown only when a
				// search finds nothing at all.
				if ((records == null || records.size() <= 0) && page == 1) {
					showToast(R.string.camera_search_records_act_norecord);
				}
				adapter.addAllCameras(records);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				onFailure(e, response);
			}
			// Runs after both success and a caught exception, so a bad response does not leave
			// paging blocked.
			loading = false;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Removes the loading footer once the request has finished.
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
		// Loading is decided only on scroll state changes, using the position onScroll stored
		// last.
		loadMoreIfNeeded();
	}

	// loads the next page once scrolling stops past 80% of the list
	private void loadMoreIfNeeded() {
		// State 0 is idle. For example, with 30 rows and rows 20 to 24 visible, 25 > 24, so the
		// next page is requested.
		if (visibleItemCount > 0
				&& scrollState == 0
				&& firstVisibleItem + visibleItemCount > 0.8 * totalItemCount && !loading
				&& !endReached) {
			// The footer can't be selected, so a tap on it reaches no item click.
			disablePermanentMenuKey().addFooterView(footerView, null, false);
			loading = true;
			loadNextPage();
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				// move selection to the item which is not "loading"
				disablePermanentMenuKey().setSelection(adapter.getCount() - 1);
			}
		}
	}

	private void loadNextPage() {
		// The anchor view from search is cleared, so later pages show progress through the footer.
		handler.setProgressView(null);
		CameraApiClient.getInstance(getApplicationContext()).requestVideos(startDate3, endDate3,
				keyword, page++, handler);
	}
}
