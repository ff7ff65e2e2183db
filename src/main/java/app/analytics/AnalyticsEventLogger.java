/*
 * Sends user-activity events to two analytics services: Answers from Crashlytics and the Facebook
 * app events logger. logRating, logSearch and logContentView each build and log an Answers event.
 * Each then creates a new AppEventsLogger for the passed Context and logs a matching Facebook
 * event, with its parameters carried in a Bundle. logShare reports to Answers only, which is why
 * it takes no Context. No state is kept between calls.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ixneren.common.android.AnalyticsTracker;

public class AnalyticsEventLogger implements AnalyticsTracker {
  @Override
  public void logRating(final Context context, final int score, final String name) {
    final RatingEvent event = new RatingEvent().putRating(score).putContentType(name);
    Answers.getInstance().logRating(event);
    final AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
    final Bundle parameters = new Bundle();
    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, name);
    // The score goes to Facebook as the event's numeric value and the name as its content type,
    // matching the Answers rating event built above.
    appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_RATED, score, parameters);
  }

  @Override
  public void logSearch(final Context context, final String query) {
    final SearchEvent event = new SearchEvent().putQuery(query);
    Answers.getInstance().logSearch(event);
    final AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
    final Bundle parameters = new Bundle();
    parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, query);
    appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, parameters);
  }

  @Override
  public void logContentView(final Context context, final String itemName, final String itemType, final String itemId) {
    final ContentViewEvent event = new ContentViewEvent();
    event.putContentName(itemName).putContentType(itemType);
    // The id is optional: with null the Answers event carries only the name and type.
    if (itemId != null) {
      event.putContentId(itemId);
    }

    Answers.getInstance().logContentView(event);
    final AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
    final Bundle parameters = new Bundle();
    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, itemType);
    // The Facebook content id parameter receives itemName, while itemId reaches only the Answers
    // event.
    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemName);
    appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters);
  }

  @Override
  public void logShare(final String method, final String contentId) {
    final ShareEvent event = new ShareEvent().putMethod(method);
    if (contentId != null) {
      event.putContentId(contentId);
    }

    Answers.getInstance().logShare(event);
  }
}
