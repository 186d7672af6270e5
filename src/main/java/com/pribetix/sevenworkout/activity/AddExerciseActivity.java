/*
 * Lets the user build a custom exercise by picking up to twelve actions from a grid of every
 * stored action, sorted by title, with each pick numbered in the order it was chosen. configure
 * loads the actions from Realm, and ActionsAdapter binds each one to an ActionHolder. A tap on a
 * cell goes to handleClickAction, which updates selectedActions, refreshes the affected cells and
 * shows or hides the save item. Saving runs createCustomExercise, which first opens
 * AddExerciseFragment for a title and content; onSave stores them and calls it again to write the
 * new Exercise. The activity's Realm stays open until onDestroy.
 */
package com.pribetix.sevenworkout.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elnotor.wp.ActionView;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.fragment.AddExerciseFragment;
import com.pribetix.sevenworkout.helper.PurchaseManager;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Action;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.widget.BorderView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class AddExerciseActivity extends PaymentActivity implements AddExerciseFragment.OnAddExerciseFragmentListener {
    /**
     * Cap on selectedActions: once reached, taps on unselected actions are ignored, but
     * deselecting still works.
     */
    private final static  int MAXIMUM_NUMBER_OF_ACTIONS_IN_A_EXERCISE = 12;

    /**
     * Captured in onPrepareOptionsMenu, so it stays null until the menu is prepared;
     * handleClickAction checks for that.
     */
    private MenuItem saveMenuItem;

    /**
     * Records whether onCreate registered this activity as a PurchaseManager observer, so
     * onDestroy only deregisters and stops the manager when it did.
     */
    private boolean startedPurchaseManager;

    /**
     * UI controls
     */
    private RecyclerView recyclerView;

    /**
     * Both stay null until AddExerciseFragment calls onSave; while either is null,
     * createCustomExercise shows the dialog instead of saving.
     */
    private String exerciseTitle;
    private String exerciseContent;

    /**
     * Column count, also read by updatePosition for its border math, so it must match the layout
     * manager's span count.
     */
    private int spanCount;
    private GridLayoutManager gridLayoutManager;
    private ActionsAdapter actionsAdapter;
    /**
     * Adapter positions are indexes into this list, which is why indexOf is used to find the cell
     * to refresh.
     */
    private List<Action> actions;
    /**
     * Order matters: an action's index plus one is the number shown on its card and its place in
     * the saved exercise.
     */
    private List<Action> selectedActions;
    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exercise);
        configure();

        // The observer is added only when the Exercise from fetchCustomExercise exists and is not
        // purchased; otherwise onDestroy has nothing to remove.
        Exercise customExercise = fetchCustomExercise();
        if (customExercise != null && !customExercise.isPurchased()) {
            startedPurchaseManager = true;
            PurchaseManager.getManager().addObserver(this);
        } else {
            startedPurchaseManager = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_exercise_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        saveMenuItem = menu.findItem(R.id.save_item);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The save item takes the same path as the dialog's onSave; with no title yet it opens
            // the dialog first.
            case R.id.save_item:
                createCustomExercise();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Activity Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (startedPurchaseManager) {
            PurchaseManager.getManager().deleteObserver(this);
            PurchaseManager.getManager().stop(this);
        }
        // The listed actions are read until the screen goes, so their Realm is given back here.
        realm.close();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Purchase updates are ignored here
        if (observable != PurchaseManager.getManager()) {
            super.update(observable, data);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Base Class Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void configure() {
        displayBackButton = true;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        spanCount = 3;
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        // Every item takes one span, so each row holds exactly spanCount cells; the border logic
        // in updatePosition relies on this.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        actionsAdapter = new ActionsAdapter();
        recyclerView.setAdapter(actionsAdapter);

        // Opened here and closed in onDestroy, because the listed actions are read from it while
        // the screen is shown.
        realm = Realm.getDefaultInstance();
        RealmResults<Action> realmResults = realm.where(Action.class).findAllSorted("title", Sort.ASCENDING);
        // Copying the results into an ArrayList fixes the positions the adapter and indexOf
        // lookups use.
        actions = new ArrayList<Action>(realmResults);
        actionsAdapter.notifyDataSetChanged();
        selectedActions = new ArrayList<Action>();

        // The base configure runs last, after the layout manager, adapter and lists exist.
        super.configure();
    }

    @Override
    protected void updateConfiguration() {
        Configuration configuration = getResources().getConfiguration();
        // Landscape tablets get 6 columns and everything else gets 3.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.tablet)) {
                spanCount = 6;
            } else {
                spanCount = 3;
            }
        }else {
            spanCount = 3;
        }
        gridLayoutManager.setSpanCount(spanCount);
        // A full rebind makes updatePosition recompute every cell's borders with the new
        // spanCount.
        actionsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void close() {
        // Sets the cancelled result before closing; the success path in createCustomExercise sets
        // RESULT_OK instead.
        setResult(RESULT_CANCELED);
        super.close();
    }

    ///////////////////////////////////////////////////////////////////////////
    // AddExerciseFragment.OnAddExerciseFragmentListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSave(String title, String content) {
        // Once both are stored, the next createCustomExercise call passes its null check and goes
        // on to save.
        exerciseTitle = title;
        exerciseContent = content;

        createCustomExercise();
    }

    ///////////////////////////////////////////////////////////////////////////
    // More
    ///////////////////////////////////////////////////////////////////////////

    protected void handleClickAction(Action action) {
        // Deselect path. Example: with [A, B, C] selected, tapping B removes it at index 1,
        // leaving [A, C]. B's cell is refreshed to hide its number, and the loop from index 1
        // refreshes C, whose number drops from 3 to 2. Actions before the removed index keep their
        // numbers, so they are not refreshed.
        if (selectedActions.contains(action)) {
            // This action is already clicked,
            // Should be removed from the list
            int index = selectedActions.indexOf(action);
            selectedActions.remove(action);

            // This action should be notified
            int actionIndex = actions.indexOf(action);
            if (actionIndex >= 0) {
                actionsAdapter.notifyItemChanged(actionIndex);
            }

            // Those are also need to notify
            for (int i = index; i < selectedActions.size(); i++) {
                Action subAction = selectedActions.get(i);
                actionIndex = actions.indexOf(subAction);
                if (actionIndex >= 0) {
                    actionsAdapter.notifyItemChanged(actionIndex);
                }
            }
        } else {
            // At twelve selections a new pick is dropped silently, with no refresh and no change
            // to the save item.
            if (selectedActions.size() >= MAXIMUM_NUMBER_OF_ACTIONS_IN_A_EXERCISE) {
                return;
            }

            selectedActions.add(action);

            int index = actions.indexOf(action);
            if (index >= 0) {
                actionsAdapter.notifyItemChanged(index);
            }
        }


        // Display save button on action bar
        if (saveMenuItem != null) {
            // The save item is shown only while at least one action is selected.
            saveMenuItem.setVisible(selectedActions.size() > 0);
        }

    }

    protected void createCustomExercise() {
        if (exerciseTitle == null || exerciseContent == null) {
            // The dialog reports back through this activity as its listener, so onSave returns
            // here with the title and content.
            AddExerciseFragment fragment = new AddExerciseFragment();
            fragment.setStyle(0, StyleManager.getManager().getCustomExerciseDialogTheme());
            fragment.setOnAddExerciseFragmentListener(this);
            fragment.show(getSupportFragmentManager(), "add_exercise_fragment");
        } else {
            // This separate instance is used for the write and is closed below on every path
            // through this branch.
            Realm realm = Realm.getDefaultInstance();

            // When fetchCustomExercise returns null, nothing is saved and the activity stays open.
            Exercise customExercise = fetchCustomExercise();
            if (customExercise != null) {
                if (!customExercise.isPurchased()) {
                    // Not purchased, then show hint
                    showHintAlertForUnlockingExercise(customExercise);
                } else {
                    // Create a new exercise
                    Number maxId = realm.where(Exercise.class).max("id");
                    // The new id is one above the largest existing id; for example, a max of 7
                    // gives 8, and no exercises (max null) gives 1.
                    int currentId = maxId != null?maxId.intValue() + 1:1;

                    realm.beginTransaction();
                    Exercise exercise = realm.createObject(Exercise.class, currentId);
                    exercise.setTitle(exerciseTitle);
                    exercise.setContent(exerciseContent);
                    exercise.setAvatar("exercise_0");
                    exercise.setBuiltin(false);
                    // Copied in selection order, so the saved exercise keeps the order shown by
                    // the card numbers.
                    Action[] actionArray = new Action[selectedActions.size()];
                    for (int i = 0; i < selectedActions.size(); i++) {
                        actionArray[i] = selectedActions.get(i);
                    }
                    exercise.setActions(new RealmList<Action>(actionArray));
                    exercise.setPurchased(true);
                    exercise.setProductId(null);
                    realm.commitTransaction();

                    // track
                    // Log add exercise event
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    Bundle bundle = new Bundle();
                    // The same bundle, carrying only the action count, goes to both the Facebook
                    // and Firebase logs.
                    bundle.putInt("actions_count", actionArray.length);
                    logger.logEvent("add_exercise",bundle);

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    firebaseAnalytics.logEvent("add_exercise", bundle);

                    // The result is set before finish so the calling activity receives RESULT_OK.
                    setResult(RESULT_OK);

                    // Finish this activity finally.
                    finish();
                    overridePendingTransition();
                }
            }
            realm.close();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Adapter: ActionsAdapter
    ///////////////////////////////////////////////////////////////////////////

    protected class ActionsAdapter extends RecyclerView.Adapter<ActionHolder> {

        @Override
        public ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.exercise_action_item, parent, false);
            return new ActionHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ActionHolder holder, int position) {
            // setAction fills the content and order badge; updatePosition then sets the borders,
            // which depend only on position.
            holder.setAction(actions.get(position));
            holder.updatePosition(position);
        }

        @Override
        public int getItemCount() {
            // Returns zero while actions has not been loaded yet.
            return actions != null ? actions.size() : 0;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // View Holder: ActionHolder
    ///////////////////////////////////////////////////////////////////////////

    protected class ActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ActionView actionView;
        private BorderView borderView;
        private TextView titleTextView;
        private TextView numberTextView;

        /**
         * Used by onClick; replaced on every bind because holders are recycled across positions.
         */
        private Action action;

        public ActionHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            actionView = (ActionView) itemView.findViewById(R.id.action_view);
            if (actionView != null) {
                actionView.setCarpetHidden(true);
            }
            titleTextView = (TextView) itemView.findViewById(R.id.text_view);
            numberTextView = (TextView) itemView.findViewById(R.id.number_text_view);
            borderView = (BorderView) itemView.findViewById(R.id.border_view);

            // Oval background in the primary color for the order badge, set with setBackground
            // from API 16 on and the older setter below that.
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.getPaint().setColor(StyleManager.getManager().getPrimaryColor());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                numberTextView.setBackground(drawable);
            } else {
                numberTextView.setBackgroundDrawable(drawable);
            }
        }

        /////////////////////////////////////////////////////
        // View.OnClickListener
        /////////////////////////////////////////////////////

        @Override
        public void onClick(View v) {
            handleClickAction(action);
        }

        /////////////////////////////////////////////////////
        // Our methods.
        /////////////////////////////////////////////////////

        public void setAction(Action action) {
            // Keep it.
            this.action = action;

            // Load the action's raw animation resource.
            Resources resources = getResources();
            String packageName = getPackageName();
            // Looks up a raw resource whose name is the action's src string; getIdentifier returns
            // 0 when there is no match.
            actionView.setSrc(resources.getIdentifier(action.getSrc(), "raw", packageName));

            // Start animation.
            actionView.startAnimation();

            titleTextView.setText(action.getTitle());

            // The badge shows the 1-based position in selectedActions, so the third pick shows
            // "3"; unselected cells hide the badge and clear its text.
            int index = selectedActions.indexOf(action);
            if (index >= 0) {
                numberTextView.setVisibility(View.VISIBLE);
                numberTextView.setText(Integer.toString(index + 1));
            } else {
                numberTextView.setVisibility(View.GONE);
                numberTextView.setText(null);
            }
        }

        public void updatePosition(int position) {
            if (borderView != null) {
                borderView.clearBorderFlags();
                // Not in the first column.
                if (position % spanCount > 0) {
                    borderView.enableBorderFlag(BorderView.LEFT_BORDER_FLAG);
                }
                // Last item, not in the first column.
                final int actionsCount = actions.size();
                // Example with spanCount 3: with 8 actions the last position is 7, and 7 % 3 = 1,
                // so it gets a right border; with 10 actions the last position is 9, which is in
                // the first column, so it gets none.
                if (position == actionsCount - 1 && position % spanCount > 0) {
                    borderView.enableBorderFlag(BorderView.RIGHT_BORDER_FLAG);
                }
                // Not in the trailing incomplete row.
                if (position < actionsCount- (actionsCount % spanCount)) {
                    borderView.enableBorderFlag(BorderView.BOTTOM_BORDER_FLAG);
                }
            }
        }
    }

}
