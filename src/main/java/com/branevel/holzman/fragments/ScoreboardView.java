/*
 * Shows one game, passed as JSON text in the fragment arguments, as a scoreboard: logos, team
 * names, scores, points level, time, TV airings, and one lower panel filled from network replies.
 * onActivityCreated parses the game into m_game and calls downloadGameData, which fills the
 * inflated layout at once and starts at most two HTTP requests (story plus events, or related news
 * alone). Each request is an HttpConnection bound to its own Handler, whose handleMessage receives
 * start, success or error messages and touches views only while getView() is non-null.
 */
package com.branevel.holzman.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.holzman.R;
import com.branevel.holzman.adapters.NewsAdapter;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.ImageDownloader;
import com.branevel.holzman.utils.Points;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreboardView extends Fragment {

	/**
	 * The parsed game; the events handler reads its team IDs to name the teams in score stamps.
	 */
	private JSONObject m_game;

	ImageDownloader m_imageDownloader;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must exist before downloadGame, because downloadGameData uses it for team and station
		// logos.
		m_imageDownloader = new ImageDownloader(getActivity());
		// With no arguments or no game entry, the layout stays as inflated and nothing is
		// downloaded.
		if(getArguments() != null && getArguments().containsKey(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM)) {
			try {
				m_game = new JSONObject(getArguments().getString(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM));
				downloadGame(m_game);
			} catch(JSONException jsone) {
				Utils.printStackTrace(jsone);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scoreboard_view, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

		// removeCallbacks takes a Runnable, so each connection is one; this drops any of their
		// posts still queued on the handlers when the fragment pauses.
		m_handlerNews.removeCallbacks(m_httpNews);
		m_handlerEvent.removeCallbacks(m_httpEvent);
		m_handlerRelatedNews.removeCallbacks(m_httpRelatedNews);
	}

	public void downloadGame(JSONObject game) {
		downloadGameData(game);
	}

	/**
	 * Needs the view from onCreateView and does nothing while getView() is null. Any exception,
	 * such as a JSONException from getString on a missing key, is logged and skips every later
	 * step, so panels after the failing line keep their inflated state.
	 */
	private void downloadGameData(final JSONObject game) {
		try {
			if(getView() != null) {
				// A game with both team IDs gets logos, names and scores; any other game shows
				// only its location.
				if(game.has("team1ID") && game.has("team2ID")) {
					final Integer team1ID = game.optInt("team1ID");
					final Integer team2ID = game.optInt("team2ID");

					// The IDs are captured as finals, so DataManager looks up the team when a
					// click happens, not now.
					View.OnClickListener showTeam1 = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityHelper.showTeam(getActivity(), DataManager.getInstance(getActivity()).getTeam(team1ID));
						}
					};
					View.OnClickListener showTeam2 = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityHelper.showTeam(getActivity(), DataManager.getInstance(getActivity()).getTeam(team2ID));
						}
					};
					// Shared by both team names: bold highlight color while focused, normal
					// default color otherwise.
					View.OnFocusChangeListener highlightText = new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							((TextView)v).setTextColor(getResources().getColor(hasFocus ? R.color.highlight_text : R.color.default_text));
							((TextView)v).setTypeface(Typeface.defaultFromStyle(hasFocus ? Typeface.BOLD : Typeface.NORMAL));
						}	
					};

					ImageView logo1 = (ImageView)getView().findViewById(R.id.scoreboard_view_logo1);
					m_imageDownloader.download("http://sportsfeed.example/images/teams/80x80/" + team1ID + ".gif", logo1);
					logo1.setOnClickListener(showTeam1);

					ImageView logo2 = (ImageView)getView().findViewById(R.id.scoreboard_view_logo2);
					m_imageDownloader.download("http://sportsfeed.example/images/teams/80x80/" + team2ID + ".gif", logo2);
					logo2.setOnClickListener(showTeam2);

					// The wrappers take the same clicks, so a click anywhere in a wrapper opens
					// the same team as its logo.
					View wrapper1 = getView().findViewById(R.id.scoreboard_view_logo_wrapper1);
					wrapper1.setOnClickListener(showTeam1);
					View wrapper2 = getView().findViewById(R.id.scoreboard_view_logo_wrapper2);
					wrapper2.setOnClickListener(showTeam2);

					TextView team1 = (TextView)getView().findViewById(R.id.scoreboard_view_team1);
					// optString gives "" when the ranking is absent, so ranking 5 and city X show
					// "5X" and an unranked team shows just X; SPANNABLE lets superscriptRanking
					// restyle the prefix afterwards.
					team1.setText(game.optString("team1Ranking") + game.getString("team1City"), TextView.BufferType.SPANNABLE);
					team1.setOnClickListener(showTeam1);
					team1.setOnFocusChangeListener(highlightText);
					if(game.has("team1Ranking")) {
						Utils.superscriptRanking(getActivity(), team1, game.optString("team1Ranking"), false);
					}

					TextView team2 = (TextView)getView().findViewById(R.id.scoreboard_view_team2);
					team2.setText(game.optString("team2Ranking") + game.getString("team2City"), TextView.BufferType.SPANNABLE);
					team2.setOnClickListener(showTeam2);
					team2.setOnFocusChangeListener(highlightText);
					if(game.has("team2Ranking")) {
						Utils.superscriptRanking(getActivity(), team2, game.optString("team2Ranking"), false);
					}

					TextView score1 = (TextView)getView().findViewById(R.id.scoreboard_view_score1);
					score1.setText(game.optString("team1Score"));

					TextView score2 = (TextView)getView().findViewById(R.id.scoreboard_view_score2);
					score2.setText(game.optString("team2Score"));
				} else {
					TextView location = (TextView)getView().findViewById(R.id.scoreboard_view_location);
					location.setText(game.optString("location"));
				}

				TextView pointsLevel = (TextView)getView().findViewById(R.id.scoreboard_view_pointsLevel);
				// An absent pointsLevel reaches Points.get as "", and the result supplies both
				// label text and background color.
				Points points = Points.get(game.optString("pointsLevel"));
				pointsLevel.setText(points.getName());
				pointsLevel.setBackgroundColor(points.getHexColor());

				TextView timeLeft = (TextView)getView().findViewById(R.id.scoreboard_view_timeLeft);
				// Order of choice: a live timeLeft clock, else TBA when there is no start time,
				// else the start time, a millisecond timestamp stored as a string.
				if(game.has("timeLeft")) {
					timeLeft.setText(Utils.getTimeLeftCompact(game.getString("sport"), game.getString("timeLeft")));
				} else if(!game.has("time")) {
					timeLeft.setText("TBA");
				} else if(Math.abs(Long.valueOf(game.getString("time")) - System.currentTimeMillis()) < 1000*60*60*18) {
					timeLeft.setText(Utils.formatShortTime(new Date(Long.valueOf(game.getString("time")))));
				} else {
					timeLeft.setText(Utils.formatShortDateTime(new Date(Long.valueOf(game.getString("time")))));
				}

				// Airings are listed only for a game that is not final, and only the first three
				// of them.
				JSONArray airings = DataManager.getInstance(getActivity()).getAiringsForGame(game);
				if(airings.length() > 0 && !Utils.isGameFinal(game)) {
					ViewGroup airingsList = (ViewGroup)getView().findViewById(R.id.scoreboard_view_airings);
					for(int i = 0; i < Math.min(airings.length(), 3); i++) {
						final JSONObject airing = airings.getJSONObject(i);
						View airingLayout = View.inflate(getActivity(), R.layout.airing, null);

						TextView callSign = (TextView)airingLayout.findViewById(R.id.station_callsign);
						callSign.setText(airing.optString("callSign"));
						// With a station image, the logo replaces the call sign; without one, the
						// call sign text is shown.
						if(airing.has("imageID")) {
							ImageView stationLogo = (ImageView)airingLayout.findViewById(R.id.station_logo);
							m_imageDownloader.download("http://static.sportsfeed.example/images/stations/" + airing.optInt("imageID") + "_c" + ".gif", stationLogo);
							callSign.setVisibility(View.GONE);
						} else {
							callSign.setVisibility(View.VISIBLE);
						}

						TextView channel = (TextView)airingLayout.findViewById(R.id.station_channel);
						channel.setText(airing.optString("channel"));
						channel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								((TextView)v).setTextColor(getResources().getColor(hasFocus ? R.color.highlight_text : R.color.default_text));
								((TextView)v).setTypeface(Typeface.defaultFromStyle(hasFocus ? Typeface.BOLD : Typeface.NORMAL));
							}	
						});

						// Clicking either the row or its channel text tunes to this airing for
						// this game.
						View.OnClickListener clickAiring = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityHelper.tuneToStation(getActivity(), game, airing);
							}
						};
						airingLayout.setOnClickListener(clickAiring);
						channel.setOnClickListener(clickAiring);
						airingsList.addView(airingLayout);
					}
					getView().findViewById(R.id.scoreboard_view_airings).setVisibility(View.VISIBLE);
				} else {
					getView().findViewById(R.id.scoreboard_view_airings).setVisibility(View.GONE);
				}

				// Scores are shown only when both keys exist, even though their text was set
				// above.
				if(game.has("team1Score") && game.has("team2Score")) {
					getView().findViewById(R.id.scoreboard_view_score1).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.scoreboard_view_score2).setVisibility(View.VISIBLE);
				} else {
					getView().findViewById(R.id.scoreboard_view_score1).setVisibility(View.GONE);
					getView().findViewById(R.id.scoreboard_view_score2).setVisibility(View.GONE);
				}

				// Same test as the first branch, so the teams block and the location are never
				// visible together.
				if(game.has("team1ID") && game.has("team2ID")) {
					getView().findViewById(R.id.scoreboard_view_teams).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.scoreboard_view_location).setVisibility(View.GONE);
				} else {
					getView().findViewById(R.id.scoreboard_view_location).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.scoreboard_view_teams).setVisibility(View.GONE);
				}

				// News and events panels start hidden and are shown only once their content is in
				// place.
				getView().findViewById(R.id.scoreboard_view_news).setVisibility(View.GONE);
				getView().findViewById(R.id.scoreboard_view_events).setVisibility(View.GONE);
				// The headline panel is for games not in progress; its body is fetched only when a
				// story ID exists.
				if(!Utils.isGameInProgress(game) && game.has("headline")) {
					TextView title = (TextView)getView().findViewById(R.id.scoreboard_view_news_title);
					title.setText(game.getString("headline"));

					TextView sport = (TextView)getView().findViewById(R.id.scoreboard_view_news_sport);
					sport.setText(game.getString("sport").toUpperCase());

					TextView date = (TextView)getView().findViewById(R.id.scoreboard_view_news_date);
					// A missing headlineDate throws here, which ends the method before any
					// download starts.
					date.setText(Utils.DATE_FORMAT_FULL_DATE_TIME.format(new Date(Long.valueOf(game.getString("headlineDate")))));

					if(game.has("newsStoryID")) {
						getView().findViewById(R.id.scoreboard_view_news).setVisibility(View.VISIBLE);
						downloadNewsData(game);
					}
				}

				// Started games get the event feed; unstarted games get related news only without
				// a headline, so an unstarted game with a headline gets neither.
				if(Utils.hasGameStarted(game)) {
					downloadEventData(game);
				} else if(!game.has("headline")) {
					// only download related news when game hasn't started yet and there is no headline
					getView().findViewById(R.id.scoreboard_view_related_news_header).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.scoreboard_view_related_news).setVisibility(View.VISIBLE);
					downloadRelatedNewsData(game);
				}
			}
		} catch(Exception e) {
			Utils.printStackTrace(e);
		}
	}	

	private void downloadNewsData(JSONObject game) {
		// The spinner is hidden again by the news or event success handler, or a failed story.
		getView().findViewById(R.id.spinner).setVisibility(View.VISIBLE);
		// The reply is handled by m_handlerNews.
		m_httpNews.get(Utils.getAPIURL("http://static.api.sportsfeed.example/api/news/" + game.optInt("newsStoryID") + ".json"));
	}	
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the fragment; msg.what
	 * names the connection event, and on success msg.obj holds the reply text.
	 */
	private Handler m_handlerNews = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HttpConnection.DID_START:
				break;
			case HttpConnection.DID_SUCCEED:
				try {
					if(getView() != null) {
						JSONObject result = new JSONObject((String)msg.obj);
						JSONArray stories = result.getJSONArray("results");
						// Only the first story is used; an empty results array leaves the body as
						// it was but still hides the spinner.
						if(stories.length() > 0) {
							JSONObject story = stories.getJSONObject(0);
							TextView body = (TextView)getView().findViewById(R.id.scoreboard_view_news_body);
							// Paragraph breaks are parked as "++++", single newlines become
							// spaces, whitespace runs collapse, then the marker turns back into a
							// blank line: "A\n\n  B\nC" becomes "A\n\nB C".
							body.setText(story.getString("body").replaceAll("\n\n\\s*", "++++").replaceAll("\n", " ").replaceAll("\\s+", " ").replaceAll("[+]{4}", "\n\n"));
						}
						getView().findViewById(R.id.spinner).setVisibility(View.GONE);
					}
				} catch(Exception e) {
					Utils.printStackTrace(e);
				}
				break;
			case HttpConnection.DID_ERROR:
				// On error msg.obj is the exception; the spinner is hidden first if the view still
				// exists.
				if(getView() != null)
					getView().findViewById(R.id.spinner).setVisibility(View.GONE);
				Exception e = (Exception)msg.obj;
				e.printStackTrace();
				Log.i("RUWT", "Connection failed.");
				break;
			}
		}
	};
	/**
	 * Declared after its handler because field initializers run top to bottom, so m_handlerNews is
	 * already set here.
	 */
	private HttpConnection m_httpNews = new HttpConnection(m_handlerNews);

	private void downloadEventData(JSONObject game) {
		// optInt gives 0 for a game without gameID, and that value still goes into the query.
		m_httpEvent.get(Utils.getAPIURL("/api/events.json?gameID=" + game.optInt("gameID")));
	}
	private Handler m_handlerEvent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HttpConnection.DID_START:
				break;
			case HttpConnection.DID_SUCCEED:
				try {
					if(getView() != null) {
						// The spinner is hidden on success whether or not a story request was
						// made.
						getView().findViewById(R.id.spinner).setVisibility(View.GONE);

						JSONObject result = new JSONObject((String)msg.obj);
						JSONArray events = result.getJSONArray("results");
						LinearLayout eventList = (LinearLayout)getView().findViewById(R.id.scoreboard_view_events);

						StringBuilder eventStampText = new StringBuilder();

						// Old rows are cleared so a repeated reply replaces the list instead of
						// extending it.
						eventList.removeAllViews();
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						// Events are added from the last array element back to the first.
						for(int i = events.length()-1; i >= 0; i--) {
							JSONObject event = events.getJSONObject(i);

							TextView eventDetails = new TextView(getActivity());
							eventDetails.setTextSize(18);
							// A score change drops its bottom padding so the grey stamp below sits
							// against the message; the stamp then supplies the 12 pixel bottom
							// padding.
							eventDetails.setPadding(5, 12, 5, event.optString("type").equals("SCORE_CHANGE") ? 0 : 12);
							eventDetails.setText(event.getString("message"));
							eventList.addView(eventDetails);

							if(event.optString("type").equals("SCORE_CHANGE")) {
								// The builder is shared across events; clearing it keeps each
								// stamp to its own event.
								eventStampText.setLength(0);

								if(event.has("team1Score") && event.has("team2Score")) {
									try {
										// Example: cities A and B, scores 14 and 7, time left T
										// give "A 14, B 7   T". If a lookup fails, it is logged
										// and the stamp keeps whatever was appended before the
										// failure, plus the time left.
										eventStampText.append(DataManager.getInstance(getActivity()).getTeam(m_game.optInt("team1ID")).optString("city")).append(" ").append(event.optInt("team1Score"));
										eventStampText.append(", ").append(DataManager.getInstance(getActivity()).getTeam(m_game.optInt("team2ID")).optString("city")).append(" ").append(event.optInt("team2Score"));
									} catch(Exception e) {
										Utils.printStackTrace(e);
									}
								}

								eventStampText.append("   ").append(event.optString("timeLeft"));

								TextView eventStamp = new TextView(getActivity());
								eventStamp.setTextSize(14);
								eventStamp.setTextColor(Color.parseColor("#999999"));
								eventStamp.setPadding(5, 0, 5, 12);
								eventStamp.setText(eventStampText.toString());
								eventList.addView(eventStamp);
							}

							// Every event, stamped or not, ends with a divider.
							eventList.addView(inflater.inflate(R.layout.divider, null));
						}
						getView().findViewById(R.id.scoreboard_view_events).setVisibility(View.VISIBLE);
					}
				} catch(Exception e) {
					Utils.printStackTrace(e);
				}
				break;
			case HttpConnection.DID_ERROR:
				Exception e = (Exception)msg.obj;
				e.printStackTrace();
				Log.i("RUWT", "Connection failed.");
				break;
			}
		}
	};
	private HttpConnection m_httpEvent = new HttpConnection(m_handlerEvent);

	private NewsAdapter m_relatedNewsAdapter;
	private void downloadRelatedNewsData(JSONObject game) {
		if(game.has("team1ID") && game.has("team2ID")) {
			// With both teams the query names both IDs; otherwise it filters by sport.
			m_httpRelatedNews.get(Utils.getAPIURL("http://sportsfeed.example/api/news.json?teamID=" + game.optString("team1ID") + "&teamID=" + game.optString("team2ID")));
		} else {
			m_httpRelatedNews.get(Utils.getAPIURL("http://sportsfeed.example/api/news.json?sport=" + game.optString("sport")));
		}
	}	
	private Handler m_handlerRelatedNews = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HttpConnection.DID_START:
				break;
			case HttpConnection.DID_SUCCEED:
				try {
					if(getView() != null) {
						JSONObject result = new JSONObject((String)msg.obj);
						JSONArray stories = result.getJSONArray("results");

						LinearLayout news = (LinearLayout)getView().findViewById(R.id.scoreboard_view_related_news);
						news.removeAllViews();
						// Kept in a field because m_onNewsStoryClick reads stories from it by
						// index.
						m_relatedNewsAdapter = new NewsAdapter(getActivity(), stories, R.layout.news_list);
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						// At most eight stories are shown; the adapter builds each row, and its
						// tag holds the row's index.
						for(int i = 0; i < Math.min(stories.length(), 8); i++) {
							View v = m_relatedNewsAdapter.getView(i, null, news);
							v.setTag(i);
							v.setFocusable(true);
							v.setOnClickListener(m_onNewsStoryClick);
							v.setBackgroundDrawable(getResources().getDrawable(R.drawable.hc_item_background));
							news.addView(v);
							news.addView(inflater.inflate(R.layout.divider, null));
						}
					}
				} catch(Exception e) {
					Utils.printStackTrace(e);
				}
				break;
			case HttpConnection.DID_ERROR:
				Exception e = (Exception)msg.obj;
				e.printStackTrace();
				Log.i("RUWT", "Connection failed.");
				break;
			}
		}
	};
	private HttpConnection m_httpRelatedNews = new HttpConnection(m_handlerRelatedNews);

	private View.OnClickListener m_onNewsStoryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set when the row was built is the story's index in m_relatedNewsAdapter.
			int index = (Integer)v.getTag();
			JSONObject newsStory = m_relatedNewsAdapter.getItem(index);
			ActivityHelper.showNews(getActivity(), null, newsStory, index, m_relatedNewsAdapter.getAllItems());
		}
	};

}
