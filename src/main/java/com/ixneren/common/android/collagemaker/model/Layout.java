/*
 * A named set of holes plus display data: theme, pack id, icon resource id, and hidden and
 * fullscreen flags. The pack-id and hidden constructors both chain to the main one. clone copies
 * each hole, and supportsHoleOverrides checks whether the layout is built only from rectangle
 * holes.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Layout implements Proguard.Keep {

	private String id;
	private String theme;
	private String packId;
	private List<Hole> holes;
	private int iconResourceId;
	private boolean hidden;
	private boolean fullscreen;
	
	/**
	 * id, theme and packId stay null; clone uses this and then sets every field.
	 */
	public Layout() {
		this.holes = new ArrayList<Hole>();
		this.hidden = false;
		this.fullscreen = false;
	}

	public Layout(String id, String theme, int iconResId, boolean fullscreen, Hole... holes) {
		this.id = id;
		this.theme = theme;
		this.iconResourceId = iconResId;
		this.holes = new ArrayList<Hole>();
		this.fullscreen = fullscreen;
		// The varargs holes are copied into this layout's own list.
		Collections.addAll(this.holes, holes);
	}
	
	public Layout(String id, String packId, String theme, int iconResId, boolean fullscreen, Hole... holes) {
		this(id, theme, iconResId, fullscreen, holes);
		this.packId = packId;
	}


	//hidden layout
	public Layout(String id, String theme, Hole... holes) {
		// Hidden layouts get icon id -1 and are never fullscreen.
		this(id, theme, -1, false, holes);
		this.hidden = true;
	}

	@Override
	public Layout clone() {
		Layout ret = new Layout();
		ret.id=this.id;
		ret.theme=this.theme;
		ret.packId=this.packId;
		ret.iconResourceId=this.iconResourceId;
		ret.hidden=this.hidden;
		ret.fullscreen=this.fullscreen;
		for (Hole hole : this.holes) {
			ret.holes.add(hole.clone());
		}
		
		return ret;
	}
	
	public List<Hole> getHoles() {
		return this.holes;
	}

	public int getIconResourceId() {
		return this.iconResourceId;
	}

	public String getId() {
		return this.id;
	}

	public String getPackId() {
		return this.packId;
	}

	public String getTheme() {
		return this.theme;
	}

	public boolean isFullscreen() {
		return this.fullscreen;
	}
	
	public boolean isHidden() {
		return this.hidden;
	}

	public boolean supportsHoleOverrides() {
		// Hidden layouts, layouts with fewer than two holes, and the id "rect_4_sqs" are excluded.
		if (this.hidden || this.holes.size() < 2 || this.id.equals("rect_4_sqs")) {
			return false;
		}
		
		for(Hole hole : this.holes) {
			// A length of two marks a rectangle hole; any circle or path hole disables overrides.
			if(hole.getPoints().length != 2) {
				return false;
			}
		}
		return true;
	}
}
