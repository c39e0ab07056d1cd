/*
 * Fills one scoreboard row per game JSON object. The list mode decides which headers appear and
 * whether finished games are dimmed. The date-implicit flag decides whether start times show a
 * date. DataManager supplies the game's TV airing and favourite-team status, and ImageDownloader
 * loads station logos.
 */
package com.branevel.holzman.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevel.holzman.MainActivity;
import com.branevel.holzman.R;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.fragments.ScoreboardList;
import com.branevel.holzman.utils.ImageDownloader;
import com.branevel.holzman.utils.Points;
import com.branevel.holzman.utils.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreboardAdapter extends JSONAdapter {

	private Context m_context;
	private ImageDownloader m_imageDownloader;
	private int m_textColorInProgress;
	private int m_textColorFinished;
	/**
	 * When true, scheduled times show only the clock time, since date headers carry the date;
	 * dashboard mode turns it off so each row shows its own date.
	 */
	private boolean m_isDateImplicit = true;
	private final boolean m_showTeamInitials;
	private final ScoreboardList.Mode m_mode;
	
	public ScoreboardAdapter(Context context, ScoreboardList.Mode mode, JSONArray games, int resource) {
		super(context, games, resource);
		m_context = context;
		m_mode = mode;
		m_imageDownloader = new ImageDownloader(context);
		// Team initials replace names only on large displays held in portrait.
		m_showTeamInitials = MainActivity.isLargeDisplay() && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		m_textColorInProgress = context.getResources().getColor(R.color.default_text);
		m_textColorFinished = context.getResources().getColor(R.color.finished_game);
		if (m_mode.equals(ScoreboardList.Mode.DASHBOARD)) setIsDateImplicit(false);
	}
	
	public boolean isDateImplicit() { return m_isDateImplicit; }
	
	public void setIsDateImplicit(boolean isDateImplicit) { m_isDateImplicit = isDateImplicit; }
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	// START: Recycle view
		View row = getRecycledView(convertView);
	// END: Recycle view
		
	// START: determine colors
		JSONObject game = getItem(position);
		int textColor = m_textColorInProgress;
		// Finished games are dimmed outside the dashboard, through row alpha when isHoneycomb is
		// true and through a muted text colour otherwise.
		if (Utils.isGameFinal(game) && !m_mode.equals(ScoreboardList.Mode.DASHBOARD)) {
			if (MainActivity.isHoneycomb())
				row.setAlpha(0.7f);
			else
				textColor = m_textColorFinished;
		} else {
			// Alpha is reset because a reused row may still carry 0.7 from a finished game.
			if (MainActivity.isHoneycomb())
				row.setAlpha(1.0f);
		}
	// END: determine colors

	// START: Date header
		String headerDate = null;
		// In TV airings the first row is headed "Today", and later rows get a header only when
		// their short date differs from the row above. For example, dates Mon, Mon, Tue give
		// headers at positions 0 and 2. This assumes rows are sorted by date, whose value is epoch
		// milliseconds stored as a string.
		if (m_mode.equals(ScoreboardList.Mode.TV_AIRINGS)) {
			if (position == 0) {
				headerDate = "Today";
			} else {
				String curDate = (Utils.DATE_FORMAT_SHORT_DATE.format(new Date(Long.valueOf(game.optString("date"))))),
					   prevDate = (Utils.DATE_FORMAT_SHORT_DATE.format(new Date(Long.valueOf(getItem(position-1).optString("date")))));
				if (!curDate.equals(prevDate)) {
					headerDate = curDate;
				}
			}
		} else if (m_mode.equals(ScoreboardList.Mode.DASHBOARD)) {
			// In the dashboard the first row is headed "Headlines", and "Starting 5" marks the
			// first game not yet started that follows a started one, so started games are expected
			// first.
			if (position == 0) {
				headerDate = "Headlines";
			} else if (!Utils.hasGameStarted(game)) {
				if (Utils.hasGameStarted(getItem(position-1))) {
					headerDate = "Starting 5";
				}
			} 
		}
		TextView dateHeader = ((TextView)row.findViewById(R.id.scoreboard_dateHeader));
		if (headerDate != null) {
			dateHeader.setText(headerDate);
		}
		// Visibility is set either way so a reused row does not keep a stale header.
		dateHeader.setVisibility((headerDate != null) ? TextView.VISIBLE : TextView.GONE);
	// END: Date header
		
	// START: Sport label
		TextView sport = (TextView) row.findViewById(R.id.scoreboard_sport);
		sport.setText(game.optString("sport").toUpperCase());
		sport.setTextColor(textColor);
	// END: Sport label
		
	// START: Teams and locations
		if (game.has("team1City") && game.has("team2City")) {
			// Teams
			TextView team1 = ((TextView) row.findViewById(R.id.scoreboard_team1)),
					 team2 = ((TextView) row.findViewById(R.id.scoreboard_team2));
			// The ranking, or an empty string if absent, is put before initials, then name, then
			// city, whichever applies first. For example, ranking "5" and name "Tigers" give
			// "5Tigers". The spannable buffer lets superscriptRanking style the ranking
			// afterwards.
			team1.setText(new StringBuilder()
				.append(game.optString("team1Ranking"))
				.append(m_showTeamInitials ? game.optString("team1Initials") : (game.has("team1Name") ? game.optString("team1Name") : game.optString("team1City")))
				.toString(), TextView.BufferType.SPANNABLE);
			team1.setTextColor(textColor);
			if (game.has("team1Ranking")) {
				Utils.superscriptRanking(m_context, team1, game.optString("team1Ranking"), Utils.isGameFinal(game));
			}
			team2.setText(new StringBuilder()
				.append(game.optString("team2Ranking"))
				.append(m_showTeamInitials ? game.optString("team2Initials") : (game.has("team2Name") ? game.optString("team2Name") : game.optString("team2City")))
				.toString(), TextView.BufferType.SPANNABLE);
			team2.setTextColor(textColor);
			if (game.has("team2Ranking")) {
				Utils.superscriptRanking(m_context, team2, game.optString("team2Ranking"), Utils.isGameFinal(game));
			}
			
			// Team scores
			TextView score1 = ((TextView) row.findViewById(R.id.scoreboard_score1)),
					 score2 = ((TextView) row.findViewById(R.id.scoreboard_score2));
			// A missing score shows as empty text, which also clears a score left on a reused row.
			score1.setText(game.has("team1Score") ? game.optString("team1Score") : "");
			score1.setTextColor(textColor);
			score2.setText(game.has("team2Score") ? game.optString("team2Score") : "");
			score2.setTextColor(textColor);
			
			row.findViewById(R.id.scoreboard_teams).setVisibility(TextView.VISIBLE);
			row.findViewById(R.id.scoreboard_location).setVisibility(TextView.GONE);
		} else {
			// Location
			TextView location = (TextView) row.findViewById(R.id.scoreboard_location);
			location.setText(game.optString("location"));
			location.setTextColor(textColor);
			
			row.findViewById(R.id.scoreboard_teams).setVisibility(TextView.GONE);
			row.findViewById(R.id.scoreboard_location).setVisibility(TextView.VISIBLE);
		}
	// END: Teams and locations
		
	// START: Status
		TextView timeLeft = ((TextView) row.findViewById(R.id.scoreboard_timeLeft));
		String timeLeftText;
		// Status is chosen in order: the time left in a live game, then the scheduled time, then
		// "TBA".
		if (game.has("timeLeft")) {
			timeLeftText = Utils.getTimeLeftCompact(game.optString("sport"), game.optString("timeLeft"));
		} else if (game.has("time")) {
			if (isDateImplicit()) {
				timeLeftText = Utils.formatShortTime(new Date(Long.valueOf(game.optString("time"))));
			} else {
				timeLeftText = Utils.formatShortDateTime(new Date(Long.valueOf(game.optString("time"))));
			}
		} else {
			timeLeftText = "TBA";
		}
		if (!MainActivity.isLargeDisplay()) {
			// On smaller displays, a comma, hyphen or the word "of", with any spaces around it,
			// becomes a line break, so "Q4 - 2:15" shows as "Q4" above "2:15".
			timeLeftText = timeLeftText.replaceAll("\\s*([,-]|of)\\s*", "\n");
		}
		timeLeft.setText(timeLeftText);
		timeLeft.setTextColor(textColor);
	// END: Status
		
	// START: TV station
		ImageView stationLogo = (ImageView) row.findViewById(R.id.scoreboard_station_logo);
		TextView stationCallSign = (TextView) row.findViewById(R.id.scoreboard_station_callsign);
		// With an airing, the logo is shown if an image id exists, and the call sign text
		// otherwise. Without one, the logo is hidden but keeps its space, and the call sign is
		// cleared.
		JSONObject airing = DataManager.getInstance(m_context).getAiringForGame(game);
		if (airing != null) {
			if (airing.has("imageID")) {
				String logoURL = new StringBuilder()
					.append("http://static.sportsapp.example/images/stations/")
					.append(airing.optInt("imageID"))
					.append("_c.gif")
					.toString();
				m_imageDownloader.download(logoURL, stationLogo);
				// The call sign is cleared so the logo stands alone and no text from a reused row
				// remains.
				stationCallSign.setText("");
			} else {
				stationLogo.setImageDrawable(null);
				stationCallSign.setText(airing.optString("callSign"));
			}
			stationLogo.setVisibility(ImageView.VISIBLE);
		} else {
			stationCallSign.setText("");
			stationLogo.setVisibility(ImageView.INVISIBLE);
		}
	// END: TV station
		
	// START: Heart
		if (DataManager.getInstance(m_context).isFavoriteTeam(game.optInt("team1ID")) || 
			DataManager.getInstance(m_context).isFavoriteTeam(game.optInt("team2ID"))) {
			row.findViewById(R.id.scoreboard_favorite).setVisibility(ImageView.VISIBLE);
		} else {
			row.findViewById(R.id.scoreboard_favorite).setVisibility(ImageView.GONE);
		}
	// END: Heart
		
	// START: Headlines
		TextView headline = (TextView) row.findViewById(R.id.scoreboard_headline);
		if (game.has("headline")) {
			headline.setText(game.optString("headline"));
			headline.setTextColor(textColor);
			headline.setVisibility(TextView.VISIBLE);
		} else {
			headline.setVisibility(TextView.GONE);
		}
	// END: Headlines
		
	// START: Points
		TextView pointsLevel = (TextView) row.findViewById(R.id.scoreboard_pointsLevel);
		// Points.get turns the pointsLevel string into the label's name and background colour.
		Points points = Points.get(game.optString("pointsLevel"));
		pointsLevel.setText(points.getName());
		pointsLevel.setBackgroundColor(points.getHexColor());
	// END: Points
		
		return row;
	}
}
