/*
 * Shows a list of Recording items, each with its name, date, thumbnail and readiness, and lets
 * ready items be downloaded. getView reads rows straight from the list given to the constructor,
 * the same list the ArrayAdapter base holds, and addEvents appends through the base class. A tap
 * on a row's download button asks the API client for the media link. The success callback then
 * strips any ";jsessionid" path part, rebuilds the session as a cookie header and queues an MP4
 * download with DownloadManager.
 */
package com.sysabex.connected.camera.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sysabex.connected.camera.R;
import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.model.Recording;

import java.util.Collection;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * This adapter is used for the events list, and through CameraListAdapter for the records list.
 *
 */
public class EventAdapter<T extends Recording> extends ArrayAdapter<T>
{
	/**
	 * The list passed to the base adapter; getView indexes it directly, while the download
	 * listener uses getItem.
	 */
	private final List<T> events;

	private final int layoutResId;
	private final Context context;
	private LayoutInflater inflater;
	/**
	 * Only meaningful inside the current getView call; the listener fetches its own item by
	 * position.
	 */
	private T currentEvent;
	/**
	 * One listener shared by all rows, so the row position travels in each button's tag.
	 */
	private DownloadClickListener downloadClickListener = new DownloadClickListener();

	public EventAdapter(Context context, int layoutResId, List<T> events)
	{
		super(context, layoutResId, events);
		this.context = context;
		this.layoutResId = layoutResId;
		this.events = events;
		this.inflater = LayoutInflater.from(context);
	}

	@SuppressLint("NewApi")
	public void addEvents(Collection<? extends T> events)
	{
		if (events != null)
		{
			// ArrayAdapter.addAll exists from API 11 on; older versions add items one at a time.
			if (Build.VERSION.SDK_INT >= 11)
			{
				this.addAll(events);
			}
			else
			{
				for (T recording : events)
				{
					this.add(recording);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		EventViewHolder holder;
		if (convertView == null)
		{
			view = inflater.inflate(layoutResId, parent, false);
			holder = new EventViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.text_camera_name);
			holder.thumbnail = (ImageView) view.findViewById(R.id.thumb_camera);
			holder.downloadButton = (TextView) view.findViewById(R.id.button_download);
			holder.dateText = (TextView) view.findViewById(R.id.text_date);

			holder.statusDrawable = (LevelListDrawable) ((ImageView) view.findViewById(R.id.img_camera_on_off)).getDrawable();
			holder.downloadButton.setOnClickListener(downloadClickListener);

			view.setTag(holder);

		}
		else
		{
			view = convertView;
			holder = (EventViewHolder) view.getTag();
		}
		// Reset on every bind because recycled rows keep the tag of the position they last showed.
		holder.downloadButton.setTag(Integer.valueOf(position));

		currentEvent = events.get(position);
		holder.nameText.setText(currentEvent.getName());
		// Cleared first so a recycled row does not show the previous item's thumbnail while the
		// new one loads.
		holder.thumbnail.setImageBitmap(null);
		holder.dateText.setText(currentEvent.getDate());
		ImageLoader.getInstance().displayImage(currentEvent.getUrl(), holder.thumbnail);

		// Only events not ready are clickable: their clickable row takes the tap, so only ready
		// events reach the list's item click. Those show the download button and status level 1.
		view.setClickable(currentEvent.isNotReady());

		if (!currentEvent.isNotReady())
		{
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.statusDrawable.setLevel(1);

		}
		else
		{
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.statusDrawable.setLevel(0);

		}

		return view;
	}

	private final class DownloadClickListener implements android.view.View.OnClickListener
	{
		/**
		 * Looked up again on every successful response and kept only in this shared listener.
		 */
		private DownloadManager downloadManager;

		@Override
		public void onClick(View v)
		{
			Integer position = (Integer) v.getTag();
			Recording currentEvent = getItem(position);
			CameraApiClient.getInstance(context).downloadMedia(currentEvent, new SessionRequest(context, v)
			{
				@Override
				protected void onRequestError(Throwable error, String responseBody)
				{
					Toast.makeText(appContext, R.string.unknown_error2, Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onApiError(ApiException error, String responseBody)
				{
					Toast.makeText(appContext, error.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void afterError(Throwable error, String responseBody)
				{
					super.afterError(error, responseBody);
					AppLog.logError(responseBody, error);
				}

				@SuppressLint("NewApi")
				@Override
				public void onSuccess(int statusCode, String responseBody)
				{
					super.onSuccess(statusCode, responseBody);

					try
					{
						String videoLink = CameraApiClient.getInstance(appContext).parseUri(responseBody);
					
						// Removes the session path parameter up to the next "?" or the end.
						// Example: "/v.mp4;jsessionid=AB12?x=1" becomes "/v.mp4?x=1".
						videoLink = videoLink.replaceAll(";jsessionid=.*?(?=\\?|$)", "");						

						// The session taken from the response body is sent below as a cookie,
						// because it no longer travels in the URL.
						String sessionId = CameraApiClient.getInstance(appContext).parseSessionId(responseBody);

						downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
						Uri uri = Uri.parse(videoLink);
						DownloadManager.Request request = new DownloadManager.Request(uri);

						request.setMimeType("video/mp4");
						
						if (Build.VERSION.SDK_INT >= 11)
						{
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						}

						// Every download gets the same file name in the public Movies directory,
						// whichever event it comes from.
						request.setTitle(EventAdapter.this.getContext().getResources().getString(R.string.list_event_adapter_requesttitle))
								.setAllowedOverRoaming(true)
								.setDescription("Online Kamera")
								.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "OnlineKamera.mp4");


						// Each stored cookie goes out as its own Cookie header. Any jsessionid
						// cookie, matched in any case, is skipped, so the only session sent is the
						// one parsed from this response.
						List<Cookie> cookies = CameraApiClient.getInstance(EventAdapter.this.getContext()).getCookieStore().getCookies();
						for (Cookie cookie : cookies)
						{
							if (!cookie.getName().equalsIgnoreCase("jsessionid"))
							{
								request.addRequestHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
							}
						}
						request.addRequestHeader("Cookie", "JSESSIONID" + "=" + sessionId);

						downloadManager.enqueue(request);

					}
					catch (Exception ex)
					{
						// Any failure here, including parsing or enqueueing, is passed to the
						// request's failure path with the response body.
						this.onFailure(ex, responseBody);
					}
				}

			});

		}
	}

	private static class EventViewHolder
	{
		TextView nameText, dateText;
		public TextView downloadButton;
		public ImageView thumbnail;
		public LevelListDrawable statusDrawable;
	}
}
