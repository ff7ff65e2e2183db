/*
 * Binds an activity's DrawerLayout and NavigationView, found by id, and forwards item taps and
 * drawer openings to onMenuItemSelected and onDrawerOpened, which subclasses override; the base
 * versions do nothing and select nothing.
 */
package com.ixneren.common.android;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

/**
 * A navigation drawer of an activity: the DrawerLayout with the layout id and, in it, the
 * NavigationView with the list id. Subclasses fill the NavigationView and handle its items.
 */
public class NavigationDrawerHelper {
  protected final AppCompatActivity activity;
  protected final NavigationView navigationView;
  private final DrawerLayout drawerLayout;

  /**
   * Must be called after the activity's content view is set, since both views are looked up in it;
   * a missing id leaves a null view and the calls below fail.
   */
  public NavigationDrawerHelper(AppCompatActivity activity, int layoutId, int listId) {
    this.activity = activity;
    drawerLayout = activity.findViewById(layoutId);
    navigationView = activity.findViewById(listId);
    // The items' icons show in their own colours, not tinted grey.
    navigationView.setItemIconTintList(null);
    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(MenuItem menuItem) {
        return onMenuItemSelected(menuItem);
      }
    });
    drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerOpened(View drawerView) {
        NavigationDrawerHelper.this.onDrawerOpened();
      }
    });
  }

  public void closeDrawer() {
    // The NavigationView must be the drawer child of the DrawerLayout for this call to close it.
    drawerLayout.closeDrawer(navigationView);
  }

  /**
   * A tap on an item of the drawer's menu.
   *
   * @return true to show the item as the selected one
   */
  public boolean onMenuItemSelected(MenuItem menuItem) {
    // Returning false leaves the tapped item unhighlighted.
    return false;
  }

  public void onDrawerOpened() {
  }
}
