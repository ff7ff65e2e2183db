/*
 * Passes bubble picker events to its BubbleTool: a selection selects that bubble, sets the index
 * as the id of the tool's bubble, and refreshes the preview, while clearing the selection does
 * nothing.
 */
package com.ixneren.photosuite.editor.plugins;

import com.ixneren.textpicker.bubbles.SelectionListener;

class BubbleSelectionListener implements SelectionListener {
	final BubbleTool owner;

	BubbleSelectionListener(BubbleTool owner) {
		this.owner = owner;
	}

	@Override
	public void onBubbleSelected(int bubbleIndex) {
		owner.selectBubble(bubbleIndex);
		owner.bubble.setBubbleId(bubbleIndex);
		owner.refreshPreview();
	}

	@Override
	public void onSelectionCleared() {
		
	}
}
