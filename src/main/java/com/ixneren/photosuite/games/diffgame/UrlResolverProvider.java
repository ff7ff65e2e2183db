/*
 * Builds the game's UrlResolver from two string resources joined with no separator, so any slash
 * between them must come from the resource text.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Context;

import com.ixneren.photosuite.R;
import com.ixneren.photosuite.games.UrlResolver;

/**
 * The game server's pictures are at server_base_url plus game_server_path.
 */
class UrlResolverProvider {

  static UrlResolver get(Context context) {
    return new UrlResolver(context.getString(R.string.server_base_url) + context.getString(R.string.game_server_path));
  }
}
