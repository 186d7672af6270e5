/*
 * Shows one stored exercise as a grid: a full-width content card on top, then one cell per action
 * with an animated view and its title. configure looks the exercise up in Realm by the id in the
 * launching intent, sets a grid whose first item spans the whole row, and closes the screen when
 * no exercise is found. The holders read the activity's exercise and spanCount fields while
 * binding, and updateConfiguration changes spanCount and rebinds every item. Choosing the start
 * item hands the exercise id back to the caller as the result.
 */
package com.pribetix.sevenworkout.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnotor.wp.ActionView;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.ExerciseUtils;
import com.pribetix.sevenworkout.model.Action;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.widget.BorderView;

import io.realm.Realm;

public class ExerciseActivity extends BaseActivity {

	/**
	 * One key serves both the id read from the launching intent and the id put into the returned
	 * result.
	 */
	public static final String EXERCISE_ID_KEY = "exercise_id";

	/**
	 * Header card at adapter position 0; its share and invite buttons act on the exercise last
	 * given to setExercise.
	 */
	protected class ContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private TextView textView;
		private Exercise exercise;
		private ViewGroup shareInviteLayout;
		private TextView shareInviteTextView;

		public ContentHolder(View itemView) {
			super(itemView);

			textView = (TextView) itemView.findViewById(R.id.text_view);
			shareInviteLayout = (ViewGroup) itemView.findViewById(R.id.share_invite_layout);
			Button button = (Button) itemView.findViewById(R.id.share_button);
			button.setOnClickListener(this);
			button = (Button) itemView.findViewById(R.id.invite_button);
			button.setOnClickListener(this);
			shareInviteTextView = (TextView) itemView.findViewById(R.id.share_invite_text_view);
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.share_button:
					shareExercise(exercise);
					break;
				case R.id.invite_button:
					inviteExercise(exercise);
					break;
			}
		}

		public void setExercise(Exercise exercise) {
			this.exercise = exercise;

			// Content.
			if (exercise.isBuiltin()) {
				// Built-in exercises store the name of a string resource, not the text, so the
				// name must match a string resource in this package.
				textView.setText(getString(getResources().getIdentifier(exercise.getContent(),
					"string", getPackageName())));
			} else {
				textView.setText(exercise.getContent());
			}

			// Share invite layout.
			if(ExerciseUtils.canShareAndInviteExercise(exercise)){
				// The layout and its text are always shown or hidden together, as ExerciseUtils
				// decides for this exercise.
				shareInviteLayout.setVisibility(View.VISIBLE);
				shareInviteTextView.setVisibility(View.VISIBLE);
			}else{
				shareInviteLayout.setVisibility(View.GONE);
				shareInviteTextView.setVisibility(View.GONE);
			}
		}
	}

	protected class ActionHolder extends RecyclerView.ViewHolder {
		private ActionView actionView;
		private TextView textView;
		private BorderView borderView;
		private Action action;

		public ActionHolder(View itemView) {
			super(itemView);

			// Initialize.
			actionView = (ActionView) itemView.findViewById(R.id.action_view);
			// The carpet is hidden once, when the holder is made, and only if the layout has an
			// action view.
			if(actionView != null) actionView.setCarpetHidden(true);
			textView = (TextView) itemView.findViewById(R.id.text_view);
			borderView = (BorderView) itemView.findViewById(R.id.border_view);
		}

		public void setAction(Action action) {
			this.action = action;

			// Use resource name which is the file name in res/raw directory.
			Resources resources = getResources();
			String packageName = getPackageName();
			// With no action, the cell shows the activity's exercise content instead, using the
			// same built-in resource-name rule as the header.
			if (action != null) {
				// The action's src is a file name in res/raw, turned into a raw resource id here.
				actionView.setSrc(resources.getIdentifier(action.getSrc(), "raw",
					packageName));

				// Start animation.
				actionView.startAnimation();
				// Text.
				textView.setText(action.getTitle());
			} else {
				if(exercise.isBuiltin()) {
					textView.setText(resources.getIdentifier(exercise.getContent(), "string",
						packageName));
				}else{
					textView.setText(exercise.getContent());
				}
			}
		}

		/**
		 * position is the index among actions only, without the header. Example with spanCount 3
		 * and 7 actions: positions 1, 2, 4 and 5 get a left border, position 6 gets no right
		 * border because 6 % 3 is 0, and positions 0 to 5 get a bottom border while 6, alone in
		 * the last row, does not.
		 */
		public void updatePosition(int position) {
			if(borderView == null){
				return;
			}

			// Clean flags.
			borderView.clearBorderFlags();

			// Left.
			if (position % spanCount > 0) {
				borderView.enableBorderFlag(BorderView.LEFT_BORDER_FLAG);
			}

			// Right.
			int dataSize = exercise.getActions().size();
			// Only the last action gets a right border, and only when it does not sit in the first
			// column.
			if (position == dataSize - 1 && position % spanCount > 0) {
				borderView.enableBorderFlag(BorderView.RIGHT_BORDER_FLAG);
			}

			// Bottom.
			if (position < dataSize - dataSize % spanCount) {
				borderView.enableBorderFlag(BorderView.BOTTOM_BORDER_FLAG);
			}
		}
	}

	/**
	 * Adapter position 0 is the content card and position n is action n - 1.
	 */
	protected class ActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int ITEM_CONTENT = 0;
		private static final int ITEM_ACTION = 1;

		public ActionsAdapter() {}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			LayoutInflater inflater = getLayoutInflater();
			View view;
			switch (viewType) {
			case ITEM_CONTENT:
				view = inflater.inflate(R.layout.exercise_content_item, parent, false);
				holder = new ContentHolder(view);
				break;
			default: // ITEM_ACTION
				view = inflater.inflate(R.layout.exercise_action_item, parent, false);
				holder = new ActionHolder(view);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof ContentHolder) {
				ContentHolder contentHolder = (ContentHolder) holder;
				contentHolder.setExercise(exercise);
			} else if (holder instanceof ActionHolder) {
				// Removes the header from the index so it matches the exercise's action list.
				int actionPosition = position - 1;
				ActionHolder actionHolder = (ActionHolder) holder;
				actionHolder.setAction(exercise.getActions().get(actionPosition));
				actionHolder.updatePosition(actionPosition);
			}
		}

		@Override
		public int getItemCount() {
			// One extra item for the content card; with no exercise or no action list nothing is
			// shown at all.
			return exercise != null && exercise.getActions() != null ? exercise.getActions()
				.size() + 1 : 0;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? ITEM_CONTENT : ITEM_ACTION;
		}
	}

	private RecyclerView recyclerView;
	private ActionsAdapter actionsAdapter;
	private GridLayoutManager gridLayoutManager;
	/**
	 * Read by both holders while binding, so it must be set before any item is bound.
	 */
	private Exercise exercise;
	private Realm realm;
	/**
	 * Shared by the span lookup and ActionHolder.updatePosition, so columns and borders always use
	 * the same count.
	 */
	private int spanCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exercise);
		configure();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The exercise is read until the screen goes, so its Realm is given back only here.
		if (realm != null) {
			realm.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.exercise_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.start_item:
			// The chosen exercise's id goes back to the caller under EXERCISE_ID_KEY.
			Intent data = new Intent();
			data.putExtra(EXERCISE_ID_KEY, exercise.getId());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void configure() {
		displayBackButton = true;

		// Data.
		try {
			// If the extra is missing, id 0 is queried. If the lookup fails, exercise stays null,
			// getItemCount returns 0 and the screen closes below.
			int id = getIntent().getIntExtra(EXERCISE_ID_KEY, 0);
			// Kept in a field because the exercise stays in use while the screen lives; onDestroy
			// closes it.
			realm = Realm.getDefaultInstance();
			exercise = realm.where(Exercise.class).equalTo("id", id).findFirst();
		} catch (Exception e) {
		}

		// View.
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Grid Layout.
		spanCount = 3;
		gridLayoutManager = new GridLayoutManager(this, spanCount);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// The header takes the whole first row, so action 0 always starts at column 0, as
				// the modulo in updatePosition expects.
				return position == 0 ? spanCount : 1;
			}
		});
		recyclerView.setLayoutManager(gridLayoutManager);
		// Adapter.
		actionsAdapter = new ActionsAdapter();
		recyclerView.setAdapter(actionsAdapter);

		super.configure();

		// No exercise to show: the screen closes.
		if (exercise == null) {
			// Returning here skips the title code below, which would read the null exercise.
			finish();
			return;
		}

		// Title.
		ActionBar actionBar = getSupportActionBar();
		if (exercise.isBuiltin()) {
			actionBar.setTitle(getString(getResources().getIdentifier(exercise.getTitle(),
				"string", getPackageName())));
		} else {
			actionBar.setTitle(exercise.getTitle());
		}
	}

	@Override
	protected void updateConfiguration() {
		Configuration config = getResources().getConfiguration();
		// Six columns only for a tablet in landscape; everything else uses three, the same as the
		// start value in configure.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
			&& getResources().getBoolean(R.bool.tablet)) {
			spanCount = 6;
		} else {
			spanCount = 3;
		}
		// Needs gridLayoutManager and actionsAdapter, which configure creates.
		gridLayoutManager.setSpanCount(spanCount);
		// Every item is bound again, so each cell's borders are worked out afresh for the new
		// column count.
		actionsAdapter.notifyDataSetChanged();
	}
}
