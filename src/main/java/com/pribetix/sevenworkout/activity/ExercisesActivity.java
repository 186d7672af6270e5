/*
 * Lists workout exercises from Realm in a grid and returns the user's choice to the calling screen
 * through setResult. ExercisesAdapter maps adapter positions onto the sorted RealmResults held in
 * exercises. While any exercise is still locked, it inserts a free-rubies promo row at position 1.
 * Each exercise row's click handler depends on its purchase state: it selects, opens, or unlocks
 * the exercise by coins, in-app purchase or a free offer. fetchExercises owns the activity's Realm
 * instance and its change listener, and it reruns whenever PurchaseManager notifies this observer.
 * onDestroy releases the listener and the Realm instance.
 */
package com.pribetix.sevenworkout.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elnotor.svg.SVGImageView;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.ExerciseUtils;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.PurchaseManager;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.model.FreeProductIdType;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ExercisesActivity extends PaymentActivity {

    /**
     * Boolean result extra: true when the result comes from an exercise's detail screen or from
     * startWorkoutForFreeRubies, false when selectExercise only picked a current exercise.
     */
    public final static String START_WORKOUT_KEY	= "start_workout";
    /**
     * Int result extra with the exercise id, also passed to ExerciseActivity when opening a detail
     * screen.
     */
    public final static String SELECTED_EXERCISE_ID_KEY	= "exercise_id";

    /**
     * Request codes that onActivityResult uses to tell a returning AddExerciseActivity from a
     * returning ExerciseActivity.
     */
    public final static int ADD_EXERCISE_REQUEST_CODE	= 1002;
    public final static int START_EXERCISE_REQUEST_CODE = 1001;

    /**
     * View holder for one exercise row; the same instance is rebound to other exercises as the
     * list scrolls, so setExercise must reset every view it touches.
     */
    protected class ExerciseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Exercise exercise;

        private ViewGroup   leftLayout;
        private SVGImageView	avatarView;
        private SVGImageView	selectionView;
        private ViewGroup		rightLayout;
        private TextView		titleTextView, contentTextView;
        private ViewGroup		coinLayout;
        private TextView		coinTextView;
        private TextView		priceTextView;
        private TextView		installTextView;

        public ExerciseHolder(View itemView) {
            super(itemView);

            // The left area, coin badge, price and install buttons are optional in the layout, so
            // each is null-checked; the right area is required and is not.
            leftLayout = (ViewGroup) itemView.findViewById(R.id.left_layout);
            if (leftLayout != null) {
                leftLayout.setOnClickListener(this);
            }
            avatarView = (SVGImageView) itemView.findViewById(R.id.avatar_image_view);
            selectionView = (SVGImageView) itemView.findViewById(R.id.selection_image_view);
            rightLayout = (ViewGroup) itemView.findViewById(R.id.right_layout);
            rightLayout.setOnClickListener(this);

            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            contentTextView = (TextView) itemView.findViewById(R.id.content_text_view);
            int strokeWidth = getResources().getDimensionPixelSize(R.dimen.exercise_item_coin_layout_background_width);
            coinLayout = (ViewGroup) itemView.findViewById(R.id.coin_layout);
            if (coinLayout != null) {
                coinLayout.setOnClickListener(this);
                // The cast requires the coin layout, price and install backgrounds to be
                // GradientDrawable shapes; their stroke and the text take the style's primary
                // color.
                GradientDrawable drawable = (GradientDrawable) coinLayout.getBackground();
                drawable.setStroke(strokeWidth, StyleManager.getManager().getPrimaryColor());
            }
            coinTextView = (TextView) itemView.findViewById(R.id.coin_text_view);
            if (coinTextView != null) {
                coinTextView.setTextColor(StyleManager.getManager().getPrimaryColor());
            }
            priceTextView = (TextView) itemView.findViewById(R.id.price_text_view);
            if (priceTextView != null) {
                priceTextView.setOnClickListener(this);
                GradientDrawable drawable = (GradientDrawable) priceTextView.getBackground();
                drawable.setStroke(strokeWidth, StyleManager.getManager().getPrimaryColor());
                priceTextView.setTextColor(StyleManager.getManager().getPrimaryColor());
            }
            installTextView = (TextView) itemView.findViewById(R.id.install_text_view);
            if (installTextView != null) {
                installTextView.setOnClickListener(this);
                GradientDrawable drawable = (GradientDrawable) installTextView.getBackground();
                drawable.setStroke(strokeWidth, StyleManager.getManager().getPrimaryColor());
                installTextView.setTextColor(StyleManager.getManager().getPrimaryColor());
            }
        }

        @Override
        public void onClick(View view) {
            // With no bound exercise, a tap plays an ad for free coins instead.
            if (exercise != null) {
                int id = view.getId();
                // A purchased exercise is selected from the left area and opened from the right
                // area or the price button, and other ids do nothing. A locked exercise unlocks by
                // coins, in-app purchase or a free offer from its own button, and any other tap
                // shows a hint about unlocking.
                if (exercise.isPurchased()) {
                    if (id == R.id.left_layout) {
                        selectExercise(exercise);
                    } else if (id == R.id.right_layout || id == R.id.price_text_view) {
                        openExercise(exercise);
                    }
                } else {
                    if (id == R.id.coin_layout) {
                        unlockExerciseUsingCoins(exercise);
                    } else if (id == R.id.price_text_view) {
                        unlockExerciseByInApp(exercise);
                    } else if (id == R.id.install_text_view) {
                        makeFreeUnlock(exercise.getFreeProductIdType(), exercise.getId());
                    } else {
                        showHintAlertForUnlockingExercise(exercise);
                    }
                }
            } else {
                playAdForFreeCoins();
            }
        }

        public Exercise getExercise() {
            return exercise;
        }

        public void setExercise(Exercise exercise) {
            this.exercise = exercise;

            Resources resources = getResources();
            String pkgName = getPackageName();
            // The avatar is looked up by name as a raw resource of this package, not stored as an
            // id.
            avatarView.updateData(resources.getIdentifier(exercise.getAvatar(), "raw", pkgName), false);
            // The selection icon is on only for the exercise whose id matches the current exercise
            // id in Preferences.
            selectionView.updateData(exercise.getId() == Preferences.getPreferences().getCurrentExerciseId() ?
                    R.raw.icon_top_selected_on : R.raw.icon_top_selected_off, false);
            // Built-in exercises store resource names for title and content, so they are resolved
            // to localized strings; custom exercises store the user's own text.
            if (exercise.isBuiltin()) {
                titleTextView.setText(resources.getIdentifier(exercise.getTitle(), "string", pkgName));
                contentTextView.setText(resources.getIdentifier(exercise.getContent(), "string", pkgName));
            } else {
                titleTextView.setText(exercise.getTitle());
                contentTextView.setText(exercise.getContent());
            }
            // A purchased exercise reuses the price button as a details button and hides both
            // unlock options.
            if (exercise.isPurchased()) {
                coinLayout.setVisibility(View.GONE);
                priceTextView.setVisibility(View.VISIBLE);
                priceTextView.setText(R.string.detail);
                installTextView.setVisibility(View.GONE);
            } else {
                // The price button shows only when PurchaseManager returns a price for the
                // product, and the coin badge only for a cost above zero. Both are also cleared
                // when hidden so a recycled row keeps no stale text.
                String price = PurchaseManager.getManager().getProductPrice(exercise.getProductId());
                if (price != null) {
                    priceTextView.setVisibility(View.VISIBLE);
                    priceTextView.setText(price);
                } else {
                    priceTextView.setVisibility(View.GONE);
                    priceTextView.setText(null);
                }
                if (exercise.getCoins() > 0) {
                    coinLayout.setVisibility(View.VISIBLE);
                    coinTextView.setText(Integer.toString(exercise.getCoins()));
                } else {
                    coinLayout.setVisibility(View.GONE);
                    coinTextView.setText(null);
                }
                // The free-unlock button shows for every FreeProductIdType except None.
                if (exercise.getFreeProductIdType() == FreeProductIdType.None) {
                    installTextView.setVisibility(View.GONE);
                } else  {
                    installTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * View holder for the promo row; a tap anywhere on the row opens the free-rubies alert.
     */
    protected class FreeRubiesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView contentTextView;

        public FreeRubiesHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            contentTextView = (TextView) itemView.findViewById(R.id.content_text_view);
        }

        @Override
        public void onClick(View view) {
            openAlertForFreeRubies();
        }

        /**
         * Builds one line per way to earn rubies, six in all, each as "title N rubies" with no
         * newline after the last. The title is painted in the text color and the coin part in the
         * primary color. For a title of length 9, the first span covers 0 to 9 and the second
         * starts at 10, leaving the space between uncolored and the newline outside both spans.
         */
        public void updateContent() {
            List<String> titles = new ArrayList<>();
            List<Integer> coins = new ArrayList<>();
            titles.add(getString(R.string.watch_video_ad));
            coins.add(AccountManager.AD_AWARD_COINS);
            titles.add(getString(R.string.share_app));
            coins.add(AccountManager.SHARE_APP_AWARD_COINS);
            titles.add(getString(R.string.share_exercise));
            coins.add(AccountManager.SHARE_EXERCISE_AWARD_COINS);
            titles.add(getString(R.string.invite_friends));
            coins.add(AccountManager.INVITE_AWARD_COINS);
            titles.add(getString(R.string.complete_workout_daily));
            coins.add(AccountManager.WORKOUT_AWARD_COINS);
            titles.add(getString(R.string.open_app_daily));
            coins.add(AccountManager.DAILY_AWARD_COINS);

            SpannableStringBuilder text = new SpannableStringBuilder();
            for (int i = 0; i < titles.size(); i++) {
                String title = titles.get(i);
                String coinText = String.format("%d %s", coins.get(i), getString(R.string.rubies));
                String titleText = String.format("%s %s%s", title, coinText, i == titles.size() - 1 ? "" : "\n");
                SpannableString spannableString = new SpannableString(titleText);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color)), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(StyleManager.getManager().getPrimaryColor()), title.length() + 1, title.length() + 1 + coinText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text.append(spannableString);
            }
            contentTextView.setText(text);
        }
    }


    /**
     * Maps adapter positions to exercises around the optional promo row. With 3 exercises and some
     * locked, there are 4 rows: position 0 is exercise 0, 1 is the promo, 2 is exercise 1 and 3 is
     * exercise 2. Every method here re-asks ExerciseUtils whether all exercises are unlocked, so
     * the answers must agree between calls.
     */
    protected class ExercisesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static int EXERCISE_ITEM	= 0;
        private final static int FREE_RUBIES_ITEM	= 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            RecyclerView.ViewHolder holder;
            if (viewType == EXERCISE_ITEM) {
                View view = inflater.inflate(R.layout.exercise_item, parent, false);
                holder = new ExerciseHolder(view);
            } else if (viewType == FREE_RUBIES_ITEM) {
                View view = inflater.inflate(R.layout.free_rubies_item, parent, false);
                holder = new FreeRubiesHolder(view);
            } else {
                // getItemViewType only returns the two known types, so this branch does not run.
                holder = null;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is derived again from the position, so the cast below matches the
            // holder that onCreateViewHolder made for it.
            int viewType = getItemViewType(position);
            if (viewType == EXERCISE_ITEM) {
                Exercise exercise = getExercise(position);
                ExerciseHolder exerciseHolder = (ExerciseHolder) holder;
                exerciseHolder.setExercise(exercise);
            } else if (viewType == FREE_RUBIES_ITEM) {
                FreeRubiesHolder freeRubiesHolder = (FreeRubiesHolder) holder;
                freeRubiesHolder.updateContent();
            }
        }

        @Override
        public int getItemCount() {
            int numOfExercises = getNumberOfExercises();
            // One extra row for the promo while any exercise is still locked.
            if (!ExerciseUtils.areAllExercisesUnlocked()) {
                numOfExercises++;
            }
            return numOfExercises;
        }

        @Override
        public int getItemViewType(int position) {
            // While some exercises are locked, the free rubies item sits at position 1
            int itemType;
            if (ExerciseUtils.areAllExercisesUnlocked() || position != 1) {
                itemType = EXERCISE_ITEM;
            } else {
                itemType = FREE_RUBIES_ITEM;
            }

            return itemType;
        }

        protected int getNumberOfExercises() {
            // exercises is null until the first fetchExercises, because configure attaches the
            // adapter before fetching.
            return exercises == null ? 0 : exercises.size();
        }

        /**
         * Returns null for the promo position and for positions outside the results. Past the
         * promo row the position is shifted down by one, so position 2 reads index 1.
         */
        protected Exercise getExercise(int position) {
            Exercise exercise = null;
            boolean allExercisesUnlocked = ExerciseUtils.areAllExercisesUnlocked();
            if (allExercisesUnlocked || position != 1) {
                if (!allExercisesUnlocked && position > 1) {
                    position--;
                }
                if (position >= 0 && position < exercises.size()) {
                    exercise = exercises.get(position);
                }
            }

            return exercise;
        }
    }

    /**
     * realm is owned by this activity and kept open as long as exercises is used, because the live
     * results are tied to it; fetchExercises replaces both together.
     */
    private RecyclerView    recyclerView;
    private GridLayoutManager gridLayoutManager;
    private ExercisesAdapter exercisesAdapter;
    private RealmResults<Exercise>  exercises;
    private Realm realm;

    /**
     * Grid column count; the span size lookup and item offsets assume it is 2.
     */
    private int spanCount;

    /**
     * configure builds the list and runs the first fetch before the activity starts observing
     * purchase updates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercises);
        configure();
        PurchaseManager.getManager().addObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_exercise_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.add_item:
                Intent intent = new Intent(this, AddExerciseActivity.class);
                startActivityForResult(intent, ADD_EXERCISE_REQUEST_CODE);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Stops observing and stops PurchaseManager, then drops the results' listeners before closing
     * the Realm instance they belong to.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PurchaseManager.getManager().deleteObserver(this);
        PurchaseManager.getManager().stop(this);
        exercises.removeChangeListeners();
        realm.close();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == PurchaseManager.getManager()) {
            fetchExercises();
        } else {
            super.update(observable, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_EXERCISE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                exercisesAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == START_EXERCISE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra(START_WORKOUT_KEY, true);
                intent.putExtra(SELECTED_EXERCISE_ID_KEY, data.getIntExtra(SELECTED_EXERCISE_ID_KEY, 0));
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 10101) {
            PurchaseManager.getManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void configure() {
        displayBackButton = true;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        spanCount = 2;
        gridLayoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Configuration configuration = getResources().getConfiguration();
                // Read at each layout: in landscape each row takes 1 of 2 spans, so two rows share
                // a line; in portrait a row takes both spans and stands alone.
                return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : spanCount;
            }
        });
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets come from the exercise_item_spacing dimension, with a top margin and no
                // bottom margin, so rows are one spacing apart vertically.
                int spacing = getResources().getDimensionPixelSize(R.dimen.exercise_item_spacing);
                Configuration configuration = getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int pos = parent.getChildAdapterPosition(view);
                    outRect.top = spacing;
                    outRect.bottom = 0;
                    // In landscape every row spans one column, so even positions sit on the left.
                    // With a spacing of 16, a left row gets 16 and 8 and a right row 8 and 16,
                    // giving 16 at both edges and 8 plus 8 between the columns.
                    if (pos % 2 == 0) {
                        outRect.left = spacing;
                        outRect.right = spacing / 2;
                    } else {
                        outRect.left = spacing / 2;
                        outRect.right = spacing;
                    }
                } else {
                    outRect.top = spacing;
                    outRect.bottom = 0;
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
            }
        });
        exercisesAdapter = new ExercisesAdapter();
        recyclerView.setAdapter(exercisesAdapter);

        // Swipe is allowed only on rows bound to a custom exercise, so built-in rows and the promo
        // row get no movement flags.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int flags = 0;
                if (viewHolder instanceof ExerciseHolder) {
                    ExerciseHolder exerciseHolder = (ExerciseHolder) viewHolder;
                    Exercise exercise = exerciseHolder.getExercise();
                    if (exercise != null && !exercise.isBuiltin()) {
                        flags = makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT |
                                ItemTouchHelper.RIGHT);
                    }
                }
                return flags;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging to reorder is not supported.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (viewHolder instanceof ExerciseHolder) {
                    ExerciseHolder exerciseHolder = (ExerciseHolder) viewHolder;
                    Exercise exercise = exerciseHolder.getExercise();
                    deleteExercise(exercise);
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        fetchExercises();

        super.configure();
    }

    @Override
    protected void updateConfiguration() {
        exercisesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void close() {
        setResult(RESULT_CANCELED);
        super.close();
    }

    @Override
    protected void updateAdAvailability() {
        if (exercisesAdapter != null) {
            exercisesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void startWorkoutForFreeRubies() {
        Intent intent = new Intent();
        intent.putExtra(START_WORKOUT_KEY, true);
        intent.putExtra(SELECTED_EXERCISE_ID_KEY, Preferences.getPreferences().getCurrentExerciseId());
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void fetchExercises() {
        // A new fetch gives back the previous instance and the listener on the previous results.
        if (realm != null) {
            exercises.removeChangeListeners();
            realm.close();
        }
        realm = Realm.getDefaultInstance();
        // This lookup expects a built-in premium_pack exercise to exist. Once it is purchased,
        // that row is left out of the list, and the custom_exercise row is never listed.
        Exercise premiumExercise = realm.where(Exercise.class).equalTo("title", "premium_pack")
                .equalTo("builtin", true).findFirst();
        RealmQuery<Exercise> query = realm.where(Exercise.class).notEqualTo("title", "custom_exercise");
        if (premiumExercise.isPurchased()) {
            query = query.notEqualTo("title", "premium_pack");
        }
        // Sorted by id ascending, which fixes the row order the adapter maps onto.
        exercises = query.findAllSorted("id", Sort.ASCENDING);
        // Any later change to these live results, such as an insert or a deletion, refreshes the
        // whole list.
        exercises.addChangeListener(new RealmChangeListener<RealmResults<Exercise>>() {
            @Override
            public void onChange(RealmResults<Exercise> element) {
                exercisesAdapter.notifyDataSetChanged();
            }
        });
        exercisesAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the choice in Preferences rather than in the result, which only carries a false start
     * flag.
     */
    protected void selectExercise(Exercise exercise) {
        Preferences.getPreferences().setCurrentExerciseId(exercise.getId());
        Intent intent = new Intent();
        intent.putExtra(START_WORKOUT_KEY, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The detail screen's result comes back through onActivityResult under
     * START_EXERCISE_REQUEST_CODE.
     */
    protected void openExercise(Exercise exercise) {
        Intent intent = new Intent(this, ExerciseActivity.class);
        intent.putExtra(SELECTED_EXERCISE_ID_KEY, exercise.getId());
        startActivityForResult(intent, START_EXERCISE_REQUEST_CODE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void deleteExercise(Exercise exercise) {
        // Built-in exercises are never deleted, even if a swipe reaches here.
        if (!exercise.isBuiltin()) {
            int foundPos = -1;
            // The index is found before deleting, while the exercise is still a valid object in
            // the results.
            for (int i = 0; i< exercises.size(); i++) {
                Exercise e = exercises.get(i);
                if (e.getId() == exercise.getId()) {
                    foundPos = i;
                    break;
                }
            }

            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("delete_exercise");
            FirebaseAnalytics.getInstance(this).logEvent("delete_exercise", null);

            // Deleting the current exercise makes the default one current again.
            if (exercise.getId() == Preferences.getPreferences().getCurrentExerciseId()) {
                Preferences.getPreferences().setCurrentExerciseId(Preferences.DEFAULT_CURRENT_EXERCISE_ID);
            }
            // Deletes through a separate default instance, opened and closed around the write
            // transaction, while the activity's own instance stays open for the list.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            exercise.deleteFromRealm();
            realm.commitTransaction();
            realm.close();

            // The change is announced only when the exercise was found in the results, at its
            // adapter position: past the free rubies row at 1, the list index shifts up by one.
            if (foundPos >= 0) {
                exercisesAdapter.notifyItemRemoved(foundPos >= 1 && !ExerciseUtils.areAllExercisesUnlocked() ? foundPos + 1 : foundPos);
            }
        }
    }
}
