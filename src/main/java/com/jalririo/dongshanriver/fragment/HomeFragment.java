/*
 * Builds the home screen: a count for each listing category fetched from the server, and image
 * buttons that open the listing, follow and favorite activities. onAttach keeps the host as an
 * OnMemberFunctionStatusListener, and that host is asked for membership status when the view is
 * created and on member-only clicks. onCreateView binds every view first and only then posts a
 * runnable. After the first layout pass, the runnable may stretch the main area and starts
 * UpdateObjectCountNetworkStreamTask, whose onPostExecute writes into the already-bound count
 * TextViews. For members, a DownloadMsgNumberTextTask also fills the message-number text with
 * stored login credentials.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.BuildActivity;
import com.jalririo.dongshanriver.activity.FavoriteActivity;
import com.jalririo.dongshanriver.activity.HouseActivity;
import com.jalririo.dongshanriver.activity.LandActivity;
import com.jalririo.dongshanriver.activity.MainActivity;
import com.jalririo.dongshanriver.activity.Member319Activity;
import com.jalririo.dongshanriver.activity.Rent319Activity;
import com.jalririo.dongshanriver.activity.RentActivity;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.tools.DownloadMsgNumberTextTask;
import com.jalririo.dongshanriver.tools.IyuApiController;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * The support fragment manager of the activity that created this HomeFragment.
     */
    public FragmentManager fragmentManager;

    /**
     * Fetches the count response on a worker thread and applies it on the UI thread; the body
     * travels between the two phases as a single string.
     */
    class UpdateObjectCountNetworkStreamTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts empty, so a non-200 status or any exception returns "", which JSONObject
            // rejects in onPostExecute; that path logs and leaves the views untouched.
            String result = new String("");
            HttpURLConnection conn = null;
            try {
                // Uses the application context from DongshanRiver rather than the fragment's, so
                // building the URL does not depend on the fragment being attached.
                IyuApiController controller = IyuApiController.newInstance(DongshanRiver.getContext());
                String urlStr = controller.getObjectCountURL();
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = br.readLine();
                    while (line != null) {
                        // readLine drops line terminators, so the lines are joined with nothing
                        // between them; for JSON this does not change the parsed value.
                        result += line;
                        line = br.readLine();
                    }
                    br.close();
                }
            } catch (Exception e) {
                Log.e("ds", "object count", e);
            } finally {
                // Runs on both success and failure; conn is still null only if the exception came
                // before openConnection.
                if (conn != null)
                    conn.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject json = new JSONObject(result);

                // Without a "data" object nothing changes. Each getString throws if its key is
                // absent, so updates stop at the first missing key; e.g. with "HI" missing, the
                // house and land counts are set but the rent, build and sum counts keep their
                // previous text.
                if (json.has("data")) {
                    json = json.getJSONObject("data");

                    houseCount.setText(json.getString("HD"));
                    landCount.setText(json.getString("HF"));
                    rentCount.setText(json.getString("HI"));
                    buildCount.setText(json.getString("HH"));
                    sumCount.setText(json.getString("sum"));
                }
            } catch (JSONException e) {
                Log.e("ds", result);
                e.printStackTrace();
            }

        }
    }

    /**
     * Assigned in onCreateView; the count TextViews below are written only by
     * UpdateObjectCountNetworkStreamTask.
     */
    ScrollView mainScroll;
    LinearLayout mainArea;
    ImageButton house;
    ImageButton land;
    ImageButton build;
    ImageButton rent;
    ImageButton follow;
    ImageButton favorite;

    TextView houseCount;
    TextView landCount;
    TextView rentCount;
    TextView buildCount;
    TextView sumCount;

    // Container Activity must implement this interface
    public interface OnMemberFunctionStatusListener {
        /**
         * The returned status is only compared with MainActivity.NOT_MEMBER; every other value is
         * treated as a member.
         */
        public int onMemberFunctionButtonClick();
        public void toLoginButtonClick();
    }
    OnMemberFunctionStatusListener mCallback;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the listener, mCallback stays null, and the membership
        // checks in onCreateView and the click handlers dereference it.
        if (context instanceof OnMemberFunctionStatusListener) {
            mCallback = (OnMemberFunctionStatusListener) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onAttach has already run.
        fragmentManager = getActivity().getSupportFragmentManager();



    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        mainScroll = (ScrollView)v.findViewById(R.id.mainScroll);
        mainArea = (LinearLayout)v.findViewById(R.id.mainArea);

        house = (ImageButton)v.findViewById(R.id.imageButtonHouse);
        land = (ImageButton)v.findViewById(R.id.imageButtonLand);
        build = (ImageButton)v.findViewById(R.id.imageButtonBuild);
        rent = (ImageButton)v.findViewById(R.id.imageButtonRent);
        follow = (ImageButton)v.findViewById(R.id.imageButtonFollow);
        favorite = (ImageButton)v.findViewById(R.id.imageButtonFavorite);

        houseCount = (TextView)v.findViewById(R.id.houseCount);
        landCount = (TextView)v.findViewById(R.id.landCount);
        rentCount = (TextView)v.findViewById(R.id.rentCount);
        buildCount = (TextView)v.findViewById(R.id.buildCount);
        sumCount = (TextView)v.findViewById(R.id.sumCount);

        // post defers the work until after the view has been laid out, so getHeight returns the
        // measured height instead of 0.
        mainScroll.post(new Runnable() {
            @Override
            public void run() {
                // The height in pixels goes through DongshanRiver.convertPixelToDp and is compared
                // with 510; e.g. a result of 600 pins mainArea to exactly the scroll viewport
                // height, while 480 leaves the layout height as inflated.
                if(DongshanRiver.convertPixelToDp(mainScroll.getHeight(), DongshanRiver.getContext()) > 510){
                    mainArea.getLayoutParams().height = mainScroll.getHeight();
                    mainArea.requestLayout();
                }

                // Started here, after all views are bound, so onPostExecute never writes to an
                // unassigned count view.
                new UpdateObjectCountNetworkStreamTask().execute();
            }
        });




        // The house, land, rent and build buttons start their activities through the host activity
        // with request code 0, so any result is delivered to the activity, not to this fragment.
        house.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getActivity(), HouseActivity.class);
                getActivity().startActivityForResult(it, 0);
            }
        });

        house.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        land.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getActivity(), LandActivity.class);
                getActivity().startActivityForResult(it, 0);
            }
        });

        rent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getActivity(), RentActivity.class);
                getActivity().startActivityForResult(it, 0);
            }
        });

        build.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getActivity(), BuildActivity.class);
                getActivity().startActivityForResult(it, 0);
            }
        });

        follow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Members go to Rent319Activity and non-members to Member319Activity; unlike the
                // other buttons, this one uses the fragment's own startActivityForResult.
                if(mCallback.onMemberFunctionButtonClick() != MainActivity.NOT_MEMBER){
                    Intent it = new Intent();
                    it.setClass(getActivity(), Rent319Activity.class);
                    startActivityForResult(it, 0);
                }else{
                    Intent it = new Intent();
                    it.setClass(getActivity(), Member319Activity.class);
                    startActivityForResult(it, 0);
                }
            }
        });

        // Membership is checked once per view creation, so the message number is requested only
        // for a member at that moment.
        if(mCallback.onMemberFunctionButtonClick() != MainActivity.NOT_MEMBER) {

            TextView msg = (TextView) v.findViewById(R.id.drawer_itemSub);
            // Credentials come from the "login_my319" preferences; a missing entry is sent as an
            // empty string.
            SharedPreferences settings = getActivity().getSharedPreferences("login_my319", Context.MODE_PRIVATE);
            HashMap<String, String> urlParms = new HashMap();
            urlParms.put("cusid", settings.getString("userID", ""));
            urlParms.put("password", settings.getString("md5", ""));
            DownloadMsgNumberTextTask task = new DownloadMsgNumberTextTask(urlParms, msg);

            // With no connection the task is never started and the message view keeps its inflated
            // text.
            if(NetworkStatusCheck.isNetworkConnected(getActivity()))
                task.execute(new HashMap[0]);
        }

        favorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Members open FavoriteActivity with a "type" extra of "favorite"; non-members are
                // sent to Member319Activity, both through the host activity.
                if(mCallback.onMemberFunctionButtonClick() != MainActivity.NOT_MEMBER){
                    Intent it = new Intent();
                    Bundle b = new Bundle();
                    b.putString("type", "favorite");
                    it.putExtras(b);
                    it.setClass(getActivity(), FavoriteActivity.class);
                    getActivity().startActivityForResult(it, 0);
                }else{
                    Intent it = new Intent();
                    it.setClass(getActivity(), Member319Activity.class);
                    getActivity().startActivityForResult(it, 0);
                }
            }
        });

        return v;
    }



    private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
}
