/*
 * Builds a sensor screen as a vertical stack of cards inside contentLayout: an info card with
 * share and shot buttons, an optional details card and an optional scrolling line graph.
 * Subclasses fill in the card contents and the shot conversion through the abstract hooks. A shot
 * click reads the info card, builds a ShotRecord, inserts a shot card below the info card, saves
 * the record through MainActivity and binds a delete button to the returned id. The graph loop
 * runs on handler. Every refreshDelayMs it appends lastValue1..3 to up to three series, and
 * onPause cancels it.
 */
package com.sytenia.sensortoolbox.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenia.sensortoolbox.MainActivity;
import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;
import com.a.chart.ChartSeries;
import com.a.chart.ChartSettings.ScrollDirection;
import com.a.chart.CustomLabelFormatter;
import com.a.chart.GraphSeries;
import com.a.chart.LineSeries;
import com.graph.chart.data.GraphDataPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base for the sensor screens. Subclasses set contentLayout, then call the add*Section methods.
 * The info section must be added first, because the shot button reads the main view at index
 * getFirstShotIndex() - 1 and inserts new shots at index getFirstShotIndex().
 */
public abstract class BaseSensorFragment extends Fragment {
    /**
     * Null until startUpdates runs. onPause uses this reference to cancel pending graph ticks.
     */
    protected Runnable updateTask;
    /**
     * Static, so every subclass instance shares it. It is the delay in milliseconds both before
     * the first graph tick and between later ticks.
     */
    protected static int refreshDelayMs = 90;
    /**
     * Sets both the visible x range of the graph (0 to 100) and the maximum number of points each
     * series keeps.
     */
    protected static int graphPointCount = 100;

    /**
     * Every add*Section method appends to this layout, so a subclass must assign it first. The
     * order of its children decides where shots are inserted.
     */
    protected LinearLayout contentLayout;

    /**
     * The update task reads these three values on every tick as the y values for series 0, 1 and
     * 2. They stay -1 until something writes them.
     */
    protected float lastValue1 = -1;
    protected float lastValue2 = -1;
    protected float lastValue3 = -1;
    /**
     * Computed once when the class loads (100 / 5 = 20). Changing graphPointCount later does not
     * update it.
     */
    protected static int labelStep = graphPointCount / 5;

    /**
     * Assigned by addGraphSection. setGraphBounds dereferences it, so bounds can only be set after
     * the graph section exists.
     */
    protected GraphSeries graphView;

    /**
     * attachSeries replaces this list. The update task checks its size on every tick, so an empty
     * list makes the loop stop after one tick.
     */
    protected List<ChartSeries> series = new ArrayList<ChartSeries>();
    /**
     * The x coordinate of the next point. It rises by one per tick that appended data, so after
     * 250 ticks the viewport shows about x = 150 to 250.
     */
    protected double xCounter = 0;
    /**
     * Bound to the Looper of the thread that constructs the fragment. Every graph tick is posted
     * here.
     */
    protected final Handler handler = new Handler();

    /**
     * The default returns one empty series named "x". Overrides can return more, but attachSeries
     * and the update task use at most the first three.
     */
    protected List<ChartSeries> createSeries() {
        List<ChartSeries> series = new ArrayList<ChartSeries>();
        ChartSeries chartSeries = new ChartSeries("x", new ChartSeries.SeriesStyle(), new GraphDataPoint[0]);
        series.add(chartSeries);
        return series;
    }

    /**
     * Sends shotToText of the whole info card to MainActivity.shareText. The activity captured
     * here must be a MainActivity, or the click throws ClassCastException.
     */
    private void setupShareButton(final Activity activity, final View view) {
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.share_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).shareText(shotToText(view));
            }
        });

    }

    private void setupShotShareButton(final Activity activity, View view, final ShotRecord shotRecord) {
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.share_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * The shot id is wrapped in a one-element list because deleteShots takes a list.
     * Persistence runs before the view is removed.
     */
    private void setupDeleteButton(final LinearLayout mainLayout, final View view, long shotId) {
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.delete_button);
        final ArrayList<Long> shotIds = new ArrayList<Long>();
        shotIds.add(shotId);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).deleteShots(shotIds);
                mainLayout.removeView(view);
            }
        });
    }

    /**
     * Returns the value from MainActivity.saveShot. The delete button later passes it back as the
     * shot's id.
     */
    private long saveShot(ShotRecord shotRecord) {
        // The toast appears before the record is saved.
        Toast.makeText(getContext(), getString(R.string.toast_shot), Toast.LENGTH_LONG).show();
        return ((MainActivity) getActivity()).saveShot(shotRecord);
    }

    protected abstract View createMainView(LayoutInflater inflater);

    protected abstract View createShotView(ShotRecord shotRecord, LayoutInflater inflater);

    /**
     * Receives the info card (the child at getFirstShotIndex() - 1), not the inner main view. The
     * subclass finds its TextViews by id inside it.
     */
    protected abstract ShotRecord createShot(View view, Date date);

    /**
     * Also receives the info card. The result goes straight to MainActivity.shareText.
     */
    protected abstract String shotToText(View view);

    /**
     * No-op hook with an empty default.
     */
    protected void updateDetails(Sensor sensor) {

    }

    /**
     * Wraps the subclass main view in the info_frame of an info_fragment card and appends the card
     * to contentLayout. The share and shot buttons are then wired on that card. To be found by the
     * shot button it must end up at index getFirstShotIndex() - 1, normally 0.
     */
    protected void addInfoSection(LinearLayout.LayoutParams params, LayoutInflater inflater) {
        RelativeLayout mainInfo = (RelativeLayout) inflater.inflate(R.layout.info_fragment, null);
        mainInfo.setLayoutParams(params);
        FrameLayout infoFrame = (FrameLayout) mainInfo.findViewById(R.id.info_frame);
        View mainView = createMainView(inflater);
        infoFrame.addView(mainView);
        contentLayout.addView(mainInfo);
        setupShareButton(getActivity(), mainInfo);
        setupShotButton(getActivity(), mainInfo);
    }

    /**
     * Returns the same graph it was given.
     */
    private GraphSeries styleGraph(GraphSeries graph) {
        graph.setViewPort(0, graphPointCount);
        graph.setScrollable(true);
        graph.setDisableTouch(true);
        graph.getSettings().setScrollDirection(ScrollDirection.HORIZONTAL);
        graph.setHorizontalLabels(new String[]{"0s", "5s", "10s"});
        graph.setCustomLabelFormatter(new CustomLabelFormatter() {

            @Override
            public String formatLabel(double value, boolean isX) {
                // X labels are shown unrounded. Y labels are rounded to two decimals: 3.14159
                // becomes 314.159, which rounds to 314, then divides back to 3.14.
                if (isX)
                    return Double.toString(value);
                else
                    return Double.toString(Math.round(value * 100.0) / 100.0);
            }
        });
        graph.setShowLegend(true);
        graph.setLegendAlign(GraphSeries.LegendAlign.TOP);

        return graph;
    }

    /**
     * Calls createSeries again, so any earlier series objects are dropped from the list. Only
     * entries 0 to 2 are added to the graph.
     */
    protected void attachSeries(GraphSeries graph) {
        series = createSeries();
        int size = series.size();
        if (size > 0)
            graph.addSeries(series.get(0));
        if (size > 1)
            graph.addSeries(series.get(1));
        if (size > 2)
            graph.addSeries(series.get(2));
    }

    /**
     * NaN is skipped so the bounds stay numeric. The bounds are symmetric, for example max = 5
     * gives -5 to 5.
     */
    protected void setGraphBounds(Double max) {
        if (!max.isNaN()) {
            graphView.setManualYAxisBounds(max, -max);
        }
    }

    /**
     * New shot cards are inserted at this index, so each new shot appears directly under the info
     * card and older shots move down.
     */
    protected int getFirstShotIndex() {
        return 1;
    }

    /**
     * Returns null by default. addDetailsSection calls setLayoutParams on the result, so any
     * subclass that adds a details section must override this.
     */
    protected View createDetailsView(LayoutInflater inflater) {
        return null;
    }

    private void setupShotButton(final Activity activity, View view) {
        // Created once per button and reused on every click. The 24-hour pattern formats a shot
        // taken at 2:05:09 pm as 14:05:09.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.shot_button);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The info card is located by position, so any other view at that index breaks the
                // RelativeLayout cast or the lookups in createShot.
                RelativeLayout mainInfo = (RelativeLayout) contentLayout.getChildAt(getFirstShotIndex() - 1);
                // aqui inflamos el shot agregandolo a
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 12, 0, 0);
                // Inflated without a parent, which is why layout params are set explicitly before
                // insertion.
                RelativeLayout shotInfo = (RelativeLayout) inflater.inflate(R.layout.shot_fragment, null);
                shotInfo.setLayoutParams(params);
                contentLayout.addView(shotInfo, getFirstShotIndex());
                // The shot captures the values currently displayed on the info card, stamped with
                // the click time.
                ShotRecord shotRecord = createShot(mainInfo, new Date());
                FrameLayout infoFrame = (FrameLayout) shotInfo.findViewById(R.id.info_frame);
                View shotView = createShotView(shotRecord, inflater);
                infoFrame.addView(shotView);
                TextView shotName = (TextView) shotInfo.findViewById(R.id.shot_name);
                shotName.setText(dateFormat.format(shotRecord.getDate()));
                // saveShot runs here, showing the toast and persisting the record. Its returned id
                // is captured by the delete button.
                setupDeleteButton(contentLayout, shotInfo, saveShot(shotRecord));
                setupShotShareButton(activity, shotInfo, shotRecord);
            }
        });

    }

    /**
     * Returns null by default. The details share button passes this result to shareText.
     */
    protected String shotDetailsToText(View view) {
        return null;
    }

    /**
     * The details card gets the same share mechanism as the info card, but its text comes from
     * shotDetailsToText.
     */
    protected void addDetailsSection(LinearLayout.LayoutParams params, LayoutInflater inflater) {
        View detailsView = createDetailsView(inflater);
        detailsView.setLayoutParams(params);
        contentLayout.addView(detailsView);
        setupGraphShareButton(getActivity(), detailsView);
    }


    private void setupGraphShareButton(final Activity activity, final View view) {
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.share_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).shareText(shotDetailsToText(view));
            }
        });

    }

    /**
     * Clears everything pending on handler, then schedules the first tick after refreshDelayMs.
     */
    protected void startUpdates() {
        // Appends the latest values to each series and reschedules itself
        updateTask = new Runnable() {
            @Override
            public void run() {
                // Stays false only when series is empty. The task is then not reposted and the
                // loop ends.
                boolean refresh = false;

                int size = series.size();
                if (size > 0) {
                    // scrollToEnd = true and maxDataCount = graphPointCount drop the oldest points
                    // beyond 100.
                    series.get(0).appendData(new GraphDataPoint(xCounter, lastValue1), true, graphPointCount);
                    refresh = true;
                }
                if (size > 1) {
                    series.get(1).appendData(new GraphDataPoint(xCounter, lastValue2), true, graphPointCount);
                    refresh = true;
                }
                if (size > 2) {
                    series.get(2).appendData(new GraphDataPoint(xCounter, lastValue3), true, graphPointCount);
                    refresh = true;
                }

                if (refresh) {
                    // Clearing before reposting leaves at most one pending tick, even if
                    // startUpdates was called more than once.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(this, refreshDelayMs);
                    // Advances only after a tick that appended points.
                    xCounter++;
                }
            }
        };
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(updateTask, refreshDelayMs);
    }

    /**
     * Uses getView(), so it must run after onCreateView has produced the fragment root. The graph
     * is placed in graph_container, which is looked up from the fragment root rather than from
     * graphInfo.
     */
    protected void addGraphSection(LinearLayout.LayoutParams params, LayoutInflater inflater) {
        RelativeLayout graphInfo = (RelativeLayout) inflater.inflate(R.layout.graph_fragment, null);
        contentLayout.addView(graphInfo);
        graphInfo.setLayoutParams(params);
        graphView = new LineSeries(getActivity(), "");
        styleGraph(graphView);
        attachSeries(graphView);
        ((LinearLayout) getView().findViewById(R.id.graph_container)).addView(graphView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only updateTask is removed. Other messages posted to handler stay queued.
        if (updateTask != null) {
            handler.removeCallbacks(updateTask);
        }
    }

    @Override
    public void onResume() {
        // When pref_disable_ads is true, the scroll view padding is cleared. Otherwise the padding
        // set by the layout is left unchanged.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.getBoolean("pref_disable_ads", false)) {
            ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
            scrollView.setPadding(0, 0, 0, 0);
        }
        super.onResume();
    }
}
