/*
 * Fills the main screen's ad text views from ad data held by MyApplication and opens an ad's
 * content when one is tapped. On each tab change, onTabChanged sets the activity title and, for
 * the "fillform" and "collect" tabs, fetches that tab's view holder and fills its text views from
 * the page's ad list. Each matched ad writes its name as the view's text, its id as the view's tag
 * and its id-to-url pair into a shared static map. onClick later reads a tapped view's tag, looks
 * up the url in that map and downloads it on a worker thread. The result goes back to
 * MainActivity's handler as a message with code 8 on success or 9 on failure, so a tab must have
 * filled the map before a click does anything.
 */
package com.bellebex.listener;

import android.app.ProgressDialog;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellebex.bkhelper.MainActivity;
import com.bellebex.bkhelper.MyApplication;
import com.bellebex.entity.AdInfo;
import com.bellebex.util.AdUtil;
import com.bellebex.util.DialogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kvde.pr.npk.oc.R;

/**
 * Acts both as the tab-change listener and as the click listener for the ad text views, so one
 * instance must be registered for both roles to share the map that tab changes fill and clicks
 * read.
 */
public class MyListener implements TabHost.OnTabChangeListener, View.OnClickListener {

    /**
     * Message code for a finished download, carrying the downloaded content in obj; MainActivity's
     * handler has to test for this same value.
     */
    private static final int LOAD_AD_SUCCESS = 8;
    /**
     * Message code for a download that threw IOException, sent with a null obj; it must differ
     * from LOAD_AD_SUCCESS so the handler can tell the two apart.
     */
    private static final int LOAD_AD_FAIL = 9;
    /**
     * Keys are ad ids such as "c02png" and values are their urls. It is static, so every
     * MyListener shares it, and each constructor call replaces it with an empty map, dropping
     * every mapping filled before.
     */
    private static Map<String, String> id_url_map = null;
    private static View view = null;
    private static MyApplication myApplication = null;
    private static ProgressDialog progressDialog = null;
    private static AdUtil adUtil = null;
    /**
     * The holders are static and shared like the map; viewHolderC and viewHolderD are fetched
     * again from MyApplication on every switch to their tab.
     */
    private static MainActivity.ViewHolderA viewHolderA = null;
    private static MainActivity.ViewHolderC viewHolderC = null;
    private static MainActivity.ViewHolderD viewHolderD = null;
    /**
     * Per-instance owner used for titles, for the progress dialog and for reaching the handler
     * that receives download results.
     */
    private MainActivity mainActivity = null;

    /**
     * Sets the static application, AdUtil and map fields, so building a second listener resets
     * them for any earlier instance too; the activity's application object must be a MyApplication
     * or the cast throws ClassCastException.
     */
    public MyListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApplication = (MyApplication) mainActivity.getApplication();
        adUtil = new AdUtil(mainActivity);
        id_url_map = new HashMap<String, String>();
    }

    /**
     * The title is set first for every tab; only "fillform" and "collect" then refill their views,
     * so each visit to those tabs reloads the ad data and rewrites text, tags and map entries.
     * Other tabs such as "search" change only the title.
     */
    @Override
    public void onTabChanged(String tabId) {
        setActivityTitle(tabId);
        // The constant is on the left of equals, so a null tabId falls through both branches here
        // instead of throwing.
        if ("fillform".equals(tabId)) {
            viewHolderC = myApplication.getViewHolderC();
            handleFillFormAd();
        } else if ("collect".equals(tabId)) {
            viewHolderD = myApplication.getViewHolderD();
            handleCollectAd();
        }
    }

    /**
     * Maps the five known tab tags to title strings; any other tag leaves the current title
     * unchanged. The tag must be non-null, since equals is called on it.
     */
    private void setActivityTitle(String tag) {
        if (tag.equals("search")) {
            mainActivity.setTitle(R.string.search_info);
        } else if (tag.equals("news")) {
            mainActivity.setTitle(R.string.info_kuaixun);
        } else if (tag.equals("fillform")) {
            mainActivity.setTitle(R.string.fill_form);
        } else if (tag.equals("collect")) {
            mainActivity.setTitle(R.string.collect_school);
        } else if (tag.equals("shengming")) {
            mainActivity.setTitle(R.string.shengming);
        }
    }

    /**
     * Every listed view id does the same thing, passing the view's tag rather than its id, so the
     * url is chosen by the tag that the fill methods set. A view whose id is not listed reaches
     * default and the click is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The d01png to d32png ids are the collect tab's views that handleCollectAd fills.
            case R.id.d01png:
                goAdActivity(v.getTag());
                break;
            case R.id.d02png:
                goAdActivity(v.getTag());
                break;
            case R.id.d03png:
                goAdActivity(v.getTag());
                break;
            case R.id.d04png:
                goAdActivity(v.getTag());
                break;
            case R.id.d05png:
                goAdActivity(v.getTag());
                break;
            case R.id.d06png:
                goAdActivity(v.getTag());
                break;
            case R.id.d07png:
                goAdActivity(v.getTag());
                break;
            case R.id.d08png:
                goAdActivity(v.getTag());
                break;
            case R.id.d09png:
                goAdActivity(v.getTag());
                break;
            case R.id.d10png:
                goAdActivity(v.getTag());
                break;
            case R.id.d11png:
                goAdActivity(v.getTag());
                break;
            case R.id.d12png:
                goAdActivity(v.getTag());
                break;
            case R.id.d13png:
                goAdActivity(v.getTag());
                break;
            case R.id.d14png:
                goAdActivity(v.getTag());
                break;
            case R.id.d15png:
                goAdActivity(v.getTag());
                break;
            case R.id.d16png:
                goAdActivity(v.getTag());
                break;
            case R.id.d17png:
                goAdActivity(v.getTag());
                break;
            case R.id.d18png:
                goAdActivity(v.getTag());
                break;
            case R.id.d19png:
                goAdActivity(v.getTag());
                break;
            case R.id.d20png:
                goAdActivity(v.getTag());
                break;
            case R.id.d21png:
                goAdActivity(v.getTag());
                break;
            case R.id.d22png:
                goAdActivity(v.getTag());
                break;
            case R.id.d23png:
                goAdActivity(v.getTag());
                break;
            case R.id.d24png:
                goAdActivity(v.getTag());
                break;
            case R.id.d25png:
                goAdActivity(v.getTag());
                break;
            case R.id.d26png:
                goAdActivity(v.getTag());
                break;
            case R.id.d27png:
                goAdActivity(v.getTag());
                break;
            case R.id.d28png:
                goAdActivity(v.getTag());
                break;
            case R.id.d29png:
                goAdActivity(v.getTag());
                break;
            case R.id.d30png:
                goAdActivity(v.getTag());
                break;
            case R.id.d31png:
                goAdActivity(v.getTag());
                break;
            case R.id.d32png:
                goAdActivity(v.getTag());
                break;
            // The c01png to c12png ids are the fill-form tab's views that handleFillFormAd fills.
            case R.id.c01png:
                goAdActivity(v.getTag());
                break;
            case R.id.c02png:
                goAdActivity(v.getTag());
                break;
            case R.id.c03png:
                goAdActivity(v.getTag());
                break;

            case R.id.c04png:
                goAdActivity(v.getTag());
                break;
            case R.id.c05png:
                goAdActivity(v.getTag());
                break;
            case R.id.c06png:
                goAdActivity(v.getTag());
                break;
            case R.id.c07png:
                goAdActivity(v.getTag());
                break;
            case R.id.c08png:
                goAdActivity(v.getTag());
                break;
            case R.id.c09png:
                goAdActivity(v.getTag());
                break;
            case R.id.c10png:
                goAdActivity(v.getTag());

                break;
            case R.id.c11png:
                goAdActivity(v.getTag());
                break;
            case R.id.c12png:
                goAdActivity(v.getTag());
                break;
            // The a01png to a08png ids belong to viewHolderA, the holder that handleSearchAd
            // reads.
            case R.id.a01png:
                goAdActivity(v.getTag());
                break;
            case R.id.a02png:
                goAdActivity(v.getTag());
                break;
            case R.id.a03png:
                goAdActivity(v.getTag());
                break;
            case R.id.a04png:
                goAdActivity(v.getTag());
                break;
            case R.id.a05png:
                goAdActivity(v.getTag());
                break;
            case R.id.a06png:
                goAdActivity(v.getTag());
                break;
            case R.id.a07png:
                goAdActivity(v.getTag());
                break;
            case R.id.a08png:
                goAdActivity(v.getTag());
                break;
            // Clicks on views without one of these ids do nothing, even if a tag is set.
            default:
                break;
        }

    }

    /*
     * 处理查询广告
	 */
    private void handleSearchAd() {
        // Search-page counterpart of the other fill methods; viewHolderA must be non-null before
        // it runs, because its fields are read before any ad data is looked at.
        TextView a01png = viewHolderA.a01png;
        TextView a02png = viewHolderA.a02png;
        TextView a03png = viewHolderA.a03png;
        TextView a04png = viewHolderA.a04png;
        TextView a05png = viewHolderA.a05png;
        TextView a06png = viewHolderA.a06png;
        TextView a07png = viewHolderA.a07png;
        TextView a08png = viewHolderA.a08png;
        // Ad data is loaded first so that the lookup by page id "a" on the next line can read it.
        myApplication.loadAdXmlData();
        List<AdInfo> adInfos_a = myApplication.getAdListDataByPageId("a");

        // A null list leaves the eight views and the map exactly as they were, so earlier text and
        // tags stay clickable.
        if (adInfos_a != null) {
            // Each entry is matched to a slot by its id; an id with no matching slot is skipped.
            // If two entries share an id, the later one wins: for two "a03png" entries named X
            // then Y, the view ends showing Y and the map holds Y's url.
            for (AdInfo adInfo : adInfos_a) {
                String id = adInfo.getId();
                if (id.equals("a01png")) {
                    handleTextView(a01png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
                } else if (id.equals("a02png")) {
                    handleTextView(a02png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
                } else if (id.equals("a03png")) {
                    handleTextView(a03png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
                } else if (id.equals("a04png")) {
                    handleTextView(a04png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
                } else if (id.equals("a05png")) {
                    handleTextView(a05png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
                } else if (id.equals("a06png")) {
                    handleTextView(a06png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
                } else if (id.equals("a07png")) {
                    handleTextView(a07png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
                } else if (id.equals("a08png")) {
                    handleTextView(a08png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
                }

            }
        }
    }

    /**
     * Shared step for one slot: the tag written to the view is the same key stored in the map,
     * which is what lets goAdActivity turn a clicked view back into its url.
     */
    private void handleTextView(TextView view, String adName, String id, String url) {
        view.setText(adName);
        // put replaces any earlier url for the same id, so the map holds the most recent value for
        // every id seen.
        id_url_map.put(id, url);
        view.setTag(id);
    }

    /**
     * Same fill as the search page, but for page id "c" and twelve slots, with the three steps
     * written out inline instead of through handleTextView. viewHolderC must already be set, which
     * onTabChanged does just before calling this.
     */
    private void handleFillFormAd() {
        TextView c01png = viewHolderC.c01png;
        TextView c02png = viewHolderC.c02png;
        TextView c03png = viewHolderC.c03png;
        TextView c04png = viewHolderC.c04png;
        TextView c05png = viewHolderC.c05png;
        TextView c06png = viewHolderC.c06png;
        TextView c07png = viewHolderC.c07png;
        TextView c08png = viewHolderC.c08png;
        TextView c09png = viewHolderC.c09png;
        TextView c10png = viewHolderC.c10png;
        TextView c11png = viewHolderC.c11png;
        TextView c12png = viewHolderC.c12png;
        myApplication.loadAdXmlData();
        // For page "c" the list may be null; the value is logged before the null check, so a
        // missing list shows in the log as "null".
        List<AdInfo> adInfos_c = myApplication.getAdListDataByPageId("c");
        Log.i("ff", "" + adInfos_c);
        // With no list, the twelve views keep their previous text and tags and the map is left
        // unchanged.
        if (adInfos_c != null) {
            // Text, map entry and tag are all written per match, so an entry missing from the list
            // leaves its view without a fresh tag. A click on such a view still works only if an
            // earlier fill left a tag and the map still holds that id.
            for (AdInfo adInfo : adInfos_c) {
                String id = adInfo.getId();
                if (id.equals("c01png")) {
                    c01png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c01png.setTag(adInfo.getId());
                } else if (id.equals("c02png")) {
                    // Logs the whole map before this slot is written, so the c02png entry shown is
                    // still the earlier one, if any.
                    Log.i("c02", id_url_map + "  " + c02png + " " + adInfo.getName() + " " + adInfo.getUrl());
                    c02png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c02png.setTag(adInfo.getId());
                } else if (id.equals("c03png")) {
                    c03png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c03png.setTag(adInfo.getId());
                } else if (id.equals("c04png")) {
                    c04png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c04png.setTag(adInfo.getId());
                } else if (id.equals("c05png")) {
                    c05png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c05png.setTag(adInfo.getId());
                } else if (id.equals("c06png")) {
                    c06png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c06png.setTag(adInfo.getId());
                } else if (id.equals("c07png")) {
                    c07png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c07png.setTag(adInfo.getId());
                } else if (id.equals("c08png")) {
                    c08png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c08png.setTag(adInfo.getId());
                } else if (id.equals("c09png")) {
                    c09png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c09png.setTag(adInfo.getId());
                } else if (id.equals("c10png")) {
                    c10png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c10png.setTag(adInfo.getId());
                } else if (id.equals("c11png")) {
                    c11png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c11png.setTag(adInfo.getId());
                } else if (id.equals("c12png")) {
                    c12png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    c12png.setTag(adInfo.getId());
                }

            }
        }
    }

    /**
     * Fills the thirty-two collect-page slots from page id "d" the same way; viewHolderD must be
     * set, which onTabChanged does just before calling this.
     */
    private void handleCollectAd() {
        TextView d01png = viewHolderD.d01png;
        TextView d02png = viewHolderD.d02png;
        TextView d03png = viewHolderD.d03png;
        TextView d04png = viewHolderD.d04png;
        TextView d05png = viewHolderD.d05png;
        TextView d06png = viewHolderD.d06png;
        TextView d07png = viewHolderD.d07png;
        TextView d08png = viewHolderD.d08png;
        TextView d09png = viewHolderD.d09png;
        TextView d10png = viewHolderD.d10png;
        TextView d11png = viewHolderD.d11png;
        TextView d12png = viewHolderD.d12png;
        TextView d13png = viewHolderD.d13png;
        TextView d14png = viewHolderD.d14png;
        TextView d15png = viewHolderD.d15png;
        TextView d16png = viewHolderD.d16png;
        TextView d17png = viewHolderD.d17png;
        TextView d18png = viewHolderD.d18png;
        TextView d19png = viewHolderD.d19png;
        TextView d20png = viewHolderD.d20png;
        TextView d21png = viewHolderD.d21png;
        TextView d22png = viewHolderD.d22png;
        TextView d23png = viewHolderD.d23png;
        TextView d24png = viewHolderD.d24png;
        TextView d25png = viewHolderD.d25png;
        TextView d26png = viewHolderD.d26png;
        TextView d27png = viewHolderD.d27png;
        TextView d28png = viewHolderD.d28png;
        TextView d29png = viewHolderD.d29png;
        TextView d30png = viewHolderD.d30png;
        TextView d31png = viewHolderD.d31png;
        TextView d32png = viewHolderD.d32png;
        myApplication.loadAdXmlData();
        // The list is read right after loading, in the same order as the other pages, so this page
        // shows whatever ad data that load left for "d".
        List<AdInfo> adInfos_d = myApplication.getAdListDataByPageId("d");
        // A null list leaves all thirty-two views untouched; entries whose ids match no slot are
        // skipped by the chain below.
        if (adInfos_d != null) {
            for (AdInfo adInfo : adInfos_d) {
                String id = adInfo.getId();
                if (id.equals("d01png")) {
                    // Only the first slot's name is logged, and it is logged before the view is
                    // written.
                    Log.i("gg0", "" + adInfo.getName());
                    d01png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d01png.setTag(adInfo.getId());
                } else if (id.equals("d02png")) {
                    d02png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d02png.setTag(adInfo.getId());
                } else if (id.equals("d03png")) {
                    d03png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d03png.setTag(adInfo.getId());
                } else if (id.equals("d04png")) {
                    d04png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d04png.setTag(adInfo.getId());
                } else if (id.equals("d05png")) {
                    d05png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d05png.setTag(adInfo.getId());
                } else if (id.equals("d06png")) {
                    d06png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d06png.setTag(adInfo.getId());
                } else if (id.equals("d07png")) {
                    d07png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d07png.setTag(adInfo.getId());
                } else if (id.equals("d08png")) {
                    d08png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d08png.setTag(adInfo.getId());
                } else if (id.equals("d09png")) {
                    d09png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d09png.setTag(adInfo.getId());
                } else if (id.equals("d10png")) {
                    d10png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d10png.setTag(adInfo.getId());
                } else if (id.equals("d11png")) {
                    d11png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d11png.setTag(adInfo.getId());
                } else if (id.equals("d12png")) {
                    d12png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d12png.setTag(adInfo.getId());
                } else if (id.equals("d13png")) {
                    d13png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d13png.setTag(adInfo.getId());
                } else if (id.equals("d14png")) {
                    d14png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d14png.setTag(adInfo.getId());
                } else if (id.equals("d15png")) {
                    d15png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d15png.setTag(adInfo.getId());
                } else if (id.equals("d16png")) {
                    d16png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d16png.setTag(adInfo.getId());
                } else if (id.equals("d17png")) {
                    d17png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d17png.setTag(adInfo.getId());
                } else if (id.equals("d18png")) {
                    d18png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d18png.setTag(adInfo.getId());
                } else if (id.equals("d19png")) {
                    d19png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d19png.setTag(adInfo.getId());
                } else if (id.equals("d20png")) {
                    d20png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d20png.setTag(adInfo.getId());
                } else if (id.equals("d21png")) {
                    d21png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d21png.setTag(adInfo.getId());
                } else if (id.equals("d22png")) {
                    d22png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d22png.setTag(adInfo.getId());
                } else if (id.equals("d23png")) {
                    d23png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d23png.setTag(adInfo.getId());
                } else if (id.equals("d24png")) {
                    d24png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d24png.setTag(adInfo.getId());
                } else if (id.equals("d25png")) {
                    d25png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d25png.setTag(adInfo.getId());
                } else if (id.equals("d26png")) {
                    d26png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d26png.setTag(adInfo.getId());
                } else if (id.equals("d27png")) {
                    d27png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d27png.setTag(adInfo.getId());
                } else if (id.equals("d28png")) {
                    d28png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d28png.setTag(adInfo.getId());
                } else if (id.equals("d29png")) {
                    d29png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d29png.setTag(adInfo.getId());
                } else if (id.equals("d30png")) {
                    d30png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d30png.setTag(adInfo.getId());
                } else if (id.equals("d31png")) {
                    d31png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d31png.setTag(adInfo.getId());
                } else if (id.equals("d32png")) {
                    d32png.setText(adInfo.getName());
                    id_url_map.put(adInfo.getId(), adInfo.getUrl());
                    d32png.setTag(adInfo.getId());
                }

            }
        }
    }

    /**
     * Does nothing unless the tag is non-null and is a key in the map, so a view that no fill
     * method has tagged cannot start a download. The tag must be a String or the cast throws
     * ClassCastException; the fill methods always tag views with String ids.
     */
    private void goAdActivity(final Object adTag) {

        if (adTag != null && id_url_map.containsKey((String) adTag)) {
            // The dialog is shown on the calling thread and kept in MainActivity's static field,
            // where the code that handles the result message can reach it; this class never
            // dismisses it.
            MainActivity.progressDialog = DialogUtil.showProgressDialog(mainActivity);
            // The download runs on a new thread because Android doesn't allow network calls on the
            // main thread; the result goes back through the handler instead of touching views
            // here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String htmlContent = null;
                    try {
                        // The url is read from the map again on the worker thread, so a tab change
                        // between the check and this read returns whatever url the map holds at
                        // that moment.
                        htmlContent = adUtil.getContentFromNet(id_url_map.get((String) adTag));
                        // Success sends whatever getContentFromNet returned, even if that is null,
                        // with code 8.
                        sendMsg(htmlContent, LOAD_AD_SUCCESS);
                    } catch (IOException e) {
                        // An IOException becomes a code 9 message with a null obj, so the handler
                        // always gets exactly one message per download that ends with either
                        // result.
                        sendMsg(null, LOAD_AD_FAIL);
                    }
                }
            }).start();
        }

    }

    /**
     * Called from the worker thread; obtainMessage takes a Message from the handler's pool and
     * makes that handler its target, and sendMessage queues it for the handler's own thread, where
     * views can be changed. The handler decides between content and failure by what alone.
     */
    public void sendMsg(String obj, int what) {
        Message msg = mainActivity.handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mainActivity.handler.sendMessage(msg);
    }
}
