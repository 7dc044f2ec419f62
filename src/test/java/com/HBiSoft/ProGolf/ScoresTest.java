/*
 * Drives the golf-results screens under Robolectric. Each test builds the home activity, clicks an
 * options-menu item, then builds whatever activity that click started from its recorded intent. It
 * reads the rows that screen's RecyclerView adapter binds and compares them as whole strings, so a
 * change in column order, number formatting or name truncation fails here. AppHost.start() runs
 * before every test and StandInServer.cutOff(null) after it, so the test that cuts replies off
 * leaves the others with full answers.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tournaments, their leaderboards and the world ranking, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    @Before
    public void host() throws Exception {
        AppHost.start();
    }

    /**
     * cutOff(null) undoes whatever path a test cut off, so the failure test cannot leak into the
     * tests that follow it.
     */
    @After
    public void answerInFull() {
        StandInServer.cutOff(null);
    }

    /** The screen that the home screen's options menu item opens, with its list loaded. */
    private static Activity fromMenu(int item) throws Exception {
        // setup() takes the home activity through create, start and resume, so its options menu
        // exists before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        return next(main);
    }

    private static Activity next(Activity from) throws Exception {
        // This is the intent the last click started; if nothing was started it is null and
        // getComponent() throws below.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is looked up from the intent's component and the intent itself is passed in,
        // so extras such as the tournament name reach the new screen.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Callers read rows only after this settle, which is what "with its list loaded" above
        // relies on.
        AppHost.settle(1500);
        return screen;
    }

    /** Each row's texts, as its adapter binds them, joined with " | ". */
    @SuppressWarnings("unchecked")
    private static List<String> rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a new holder bound directly through the adapter, so rows that are off
            // screen are read as well as those laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Example: a row whose TextViews hold "2", "4" and "-2" collects " | 2 | 4 | -2", and
            // substring(3) drops the leading " | ". A row with no TextView leaves the builder
            // empty, and substring(3) then throws.
            rows.add(texts(holder.itemView, new StringBuilder()).substring(3));
        }
        return rows;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // The walk is depth-first, parent before children, so the joined texts follow the order of
        // views in the row layout.
        if (view instanceof TextView) out.append(" | ").append(((TextView) view).getText());
        // Because instanceof is part of the loop condition, the loop ends at once for a view that
        // is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static Activity openRow(Activity tournaments, int position) throws Exception {
        RecyclerView list = tournaments.findViewById(R.id.mRv);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows shown after setup can be opened this way.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(tournaments);
    }

    private static String title(Activity screen) {
        // The title is read from the support action bar, so this cast holds only for AppCompat
        // activities.
        return String.valueOf(((AppCompatActivity) screen).getSupportActionBar().getTitle());
    }

    @Test
    public void pgaTourListsItsEventsAndARowOpensThatLeaderboardInOrder() throws Exception {
        Activity tour = fromMenu(3);
        assertEquals("PGA Tour", title(tour));
        // Names longer than 25 characters are cut to 25 and get "...": "Lakeside Invitational Cha"
        // is exactly 25 characters, while the 23-character name in row 1 appears whole.
        assertEquals(Arrays.asList(
                "Sunset Valley Classic | 2024-01-11 - 2024-01-14",
                "Sand & Sea Championship | 2024-02-08 - 2024-02-11",
                "Lakeside Invitational Cha... | 2024-03-14 - 2024-03-17"), rows(tour, R.id.mRv));

        // Row 1 is the second event, and the screen it opens must carry that event's name as its
        // title.
        Activity scores = openRow(tour, 1);
        assertEquals(PGAScores.class, scores.getClass());
        assertEquals("Sand & Sea Championship", title(scores));
        // The last column is signed text such as "-6" and "+3"; the next test also expects "E" in
        // it.
        assertEquals(Arrays.asList(
                "1 | Jo Reyes | 4 | -6",
                "2 | Ben Walsh | 4 | -2",
                "3 | Alex Carter | 4 | -1",
                "4 | Luis Ortega | 4 | +3"), rows(scores, R.id.fishPriceList));
    }

    @Test
    public void europeanTourListsOnlyItsEventsAndARowOpensTheEuropeanScores() throws Exception {
        Activity tour = fromMenu(4);
        assertEquals(Arrays.asList(
                "Alpine Masters | 2024-07-04 - 2024-07-07",
                "St. Andrew's Bay Open | 2024-07-18 - 2024-07-21",
                "Northern Heath Championsh... | 2024-08-01 - 2024-08-04"), rows(tour, R.id.mRv));

        // A row of this list opens EUROPEANScores, not PGAScores, so the scores class depends on
        // the list the row came from.
        Activity scores = openRow(tour, 1);
        assertEquals(EUROPEANScores.class, scores.getClass());
        assertEquals(Arrays.asList(
                "1 | Niall Burke | 4 | -6",
                "2 | Hugo Meyer | 4 | -4",
                "3 | Erik Lund | 4 | E"), rows(scores, R.id.fishPriceList));
    }

    @Test
    public void worldRankingListsTheRankingBestFirst() throws Exception {
        Activity ranking = fromMenu(2);
        assertEquals("World Ranking", title(ranking));
        // mRelInfo is shown when rows arrived; the no-data test below expects it gone.
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.mRelInfo).getVisibility());
        // The order follows the last column, from 9.38 down to 3.96, not the second column, which
        // runs 44, 41, 47 and so on.
        assertEquals(Arrays.asList(
                "1 | Alex Carter | 44 | 9.38",
                "2 | Sam Novak | 41 | 8.91",
                "3 | Jo Reyes | 47 | 8.10",
                "4 | Erik Lund | 40 | 7.46",
                "5 | Marco Conti | 46 | 6.76",
                "6 | Niall Burke | 40 | 6.01",
                "7 | Hugo Meyer | 45 | 5.68",
                "8 | Luis Ortega | 42 | 4.72",
                "9 | Tom Hale | 40 | 4.41",
                "10 | Ben Walsh | 48 | 4.20",
                "11 | Pierre Durand | 43 | 3.96"), rows(ranking, R.id.fishPriceList));
    }

    @Test
    public void aReplyThatBreaksOffShowsTheNetworkToastAndClosesTheScreen() throws Exception {
        // The path is cut before the menu click, so the ranking's first load already fails.
        StandInServer.cutOff("/oer");
        assertClosedWithNetworkToast(fromMenu(2));

        // The tour list loads in full first and only then is "/api" cut, so opening row 0 fails.
        // Reopening the list fails too, which shows the list also comes through "/api".
        Activity tour = fromMenu(3);
        StandInServer.cutOff("/api");
        assertClosedWithNetworkToast(openRow(tour, 0));
        assertClosedWithNetworkToast(fromMenu(3));
    }

    private static void assertClosedWithNetworkToast(Activity screen) {
        assertEquals("Please check your network", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // This clears the recorded toasts, so a later check cannot pass on this one.
        ShadowToast.reset();
    }

    @Test
    public void scoresOfATournamentTheApiDoesNotKnowShowTheNoDataView() throws Exception {
        // The scores screen is built directly with a name the API has no scores for, instead of
        // being opened from a list row.
        Intent intent = new Intent().putExtra("tournamentName", "Nowhere Open");
        Activity scores = Robolectric.buildActivity(PGAScores.class, intent).setup().get();
        AppHost.settle(1500);
        // With no data, only rel_no_data is visible; both the list and the info block are gone.
        assertEquals(View.VISIBLE, scores.findViewById(R.id.rel_no_data).getVisibility());
        assertEquals(View.GONE, scores.findViewById(R.id.fishPriceList).getVisibility());
        assertEquals(View.GONE, scores.findViewById(R.id.mRelInfo).getVisibility());
    }
}
