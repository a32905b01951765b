/*
 * Shows a seller's profile header and a paged list of buyer comments, and lets a signed-in user
 * post a review with a title, text and star rating. onCreate binds the views, requests page 1 and
 * wires the listeners. Each comment reply goes through onCommentsResponse into parseSellerInfo,
 * which fills the header on page 1 and hands the comments to addComments. Scrolling the list calls
 * checkLoadMore, which uses previousTotal, currentPage and canLoadMore to decide when to request
 * the next page. The review form slides over the content; saving checks both text fields, posts
 * through submitReview under a modal dialog and handles the reply in onSaveResponse.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RoundedCornersTransform;
import com.jalberio.prestashopgenericapp.customs.CommentsAdapter;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.seller.Comments;
import com.jalberio.prestashopgenericapp.models.seller.Main_Seller;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SellerCommentsActivity extends Activity{
    /**
     * Becomes true once a comment page reply or error has come back; until then the action bar
     * home item is passed to the superclass instead of closing the screen.
     */
    private boolean responseReceived = false;
    ScrollView scrollView;
    ProgressBar progressBar;
    RelativeLayout writeReviewLayout;
    LinearLayout commentsListLayout;
    LinearLayout emptyLayout;
    LinearLayout sellerDetailsLayout;
    LinearLayout contentLayout;
    ImageView profileImage;
    Button cancelButton;
    Button saveButton;
    TextView userName;
    TextView address;
    TextView emptyMessage;
    TextView sellerRating;
    ImageButton addReviewButton;
    RatingBar ratingBar;
    EditText titleInput;
    EditText commentInput;

    private CommentsAdapter commentsAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView commentsList;
    /**
     * Written by the scroll listener on each scroll event and passed straight to checkLoadMore.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    MaterialDialog progressDialog;
    /**
     * Read from the seller_id intent extra; stays empty when the extra is absent and is sent as is
     * with every request.
     */
    private String sellerId = "";
    GlobalClass app;
    private Context context;
    /**
     * Paging state for checkLoadMore: previousTotal is the item count seen when the last page was
     * counted, currentPage the number of pages counted so far, canLoadMore whether a grown list
     * may be counted again, and visibleThreshold how close to the end the first visible row must
     * be before a request.
     */
    private int previousTotal = 0;
    private int currentPage = 0;
    private boolean canLoadMore = true;
    private int visibleThreshold = 5;

    String tag = "com.jalberio.prestashopgenericapp.SellerCommentsActivity";
    /**
     * Shared with the adapter created in addComments, so later pages appended here appear after
     * notifyDataSetChanged without a new adapter.
     */
    ArrayList<Comments> comments = new ArrayList<Comments>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_comments);
        context = getApplicationContext();
        app = (GlobalClass) context;
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitle(actionBar, this);
        CommonHelper.applyActionBarColor(context, actionBar);
        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey("seller_id"))
            sellerId = data.getString("seller_id");
        // Without a network the no-internet screen is opened and none of the views below are bound
        // and no listeners are set.
        if (!CommonHelper.isNetworkAvailable(context))
            CommonHelper.openNoInternetActivity(this);
        else {
            scrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
            commentsListLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSellerComment);
            emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
            sellerDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutSellerDetails);
            contentLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
            profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);
            cancelButton = (Button) findViewById(R.id.buttonCancelUserDetails);
            saveButton = (Button) findViewById(R.id.buttonSaveUserDetails);
            titleInput = (EditText) findViewById(R.id.editTextTitle);
            commentInput = (EditText) findViewById(R.id.editTextComment);
            userName = (TextView) findViewById(R.id.textViewUserName);
            address = (TextView) findViewById(R.id.textViewAddress);
            emptyMessage = (TextView) findViewById(R.id.textViewEmptyProduct);
            sellerRating = (TextView) findViewById(R.id.textViewCommenterRatingNumber);
            addReviewButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);
            commentsList = (RecyclerView) findViewById(R.id.list);
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            commentsList.setLayoutManager(layoutManager);
            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            LayerDrawable stars = (LayerDrawable) ((RatingBar) findViewById(R.id.ratingBar)).getProgressDrawable();
            CommonHelper.applyRegularFont(context, emptyMessage);
            CommonHelper.applyMediumFont(context, sellerRating);
            CommonHelper.animateView(cancelButton);
            CommonHelper.animateView(saveButton);
            CommonHelper.applyButtonBackgroundDrawable(context, saveButton);
            CommonHelper.applyButtonBackgroundResource(context, sellerDetailsLayout);
            // The content and comment list stay hidden behind the progress bar until the first reply or
            // error arrives.
            contentLayout.setVisibility(View.GONE);
            commentsListLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Page 1 is requested before the listeners are set; its reply arrives later through
            // the Volley callback.
            loadComments(1);
            setupCloseClick();
            setupCancelClick();
            setupSaveClick();
            setupAddClick();
            // Only logged-in users see the button that opens the review form.
            if (app.isLoggedIn())
                addReviewButton.setVisibility(View.VISIBLE);
            else
                addReviewButton.setVisibility(View.GONE);
            layoutManager.setSpanCount(1);
            commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scrolledDown;
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                }

                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrolledDown = dy > 0;
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    int[] firstVisibleItems = null;
                    // Passing null lets StaggeredGridLayoutManager allocate an array with one slot
                    // per span; with a single span only index 0 matters.
                    firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0)
                        firstVisibleItem = firstVisibleItems[0];
                    // Runs on every scroll event in either direction, so paging depends on
                    // position, not on scroll direction.
                    checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
    }

    /**
     * Requests one page of ten comments for sellerId. Page 1 sends an empty only_comments value
     * and later pages send 1; only the page 1 reply is used to fill the seller header. Successes
     * go to onCommentsResponse with the same page number.
     */
    private void loadComments(final int pageNumber) {
        HashMap<String, String> keys = new HashMap<>();
        keys.put("seller_id", sellerId);
        if (pageNumber == 1)
            keys.put("only_comments", "");
        else
            keys.put("only_comments", "1");
        keys.put("page_number", String.valueOf(pageNumber));
        keys.put("item_count", "10");
        NetworkModel model = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.sellerCommentPageUrl)
                .setMessage("SellerCommentsActivity.java - showSellerComments - Show the comments for the seller").setHeaderParams(null)
                .setParams(keys)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // Set on failure as well as success, so the home button in
                        // onOptionsItemSelected still works after a failed load. Comments already
                        // shown stay, and the page is asked for again on the next scroll.
                        responseReceived = true; canLoadMore = false;
                        contentLayout.setVisibility(View.VISIBLE);
                        commentsListLayout.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String response) {
                        onCommentsResponse(response, pageNumber);
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(model);
    }

    /**
     * Appends the page to the shared list. Page 1 creates the adapter and attaches it; later pages
     * only notify it, which relies on page 1 having created it, and checkLoadMore only asks for
     * page 2 once the list already holds items.
     */
    private void addComments(Comments[] commentList,int pageNumber) {
        for (Comments comment : commentList)
            comments.add(comment);
        if (pageNumber > 1)
            commentsAdapter.notifyDataSetChanged();
        else {
            commentsAdapter = new CommentsAdapter(getApplicationContext(), this, comments);
            commentsList.setAdapter(commentsAdapter);
            layoutManager.setSpanCount(layoutManager.getSpanCount());
        }
    }

    /**
     * Marks an empty or whitespace-only field with the localized required error and returns false;
     * a filled field has any earlier error cleared.
     */
    private boolean isFilled(EditText field) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(CommonHelper.getLocalizedString(context, R.string.app_text_required));
            return false;
        }
        field.setError(null);
        return true;
    }

    /**
     * Treats null, empty and whitespace-only strings as blank, so seller fields that are absent or
     * only spaces leave their views untouched.
     */
    private boolean isNotBlank(String value) {
        return !(value == null || value.trim().isEmpty());
    }

    /**
     * Handles the save reply. A non-empty install_module value is shown as a warning and the
     * status is not read. Success closes and clears the form, failure toasts the server message,
     * and any other status toasts the generic error. A reply that is not JSON or lacks one of the
     * keys lands in the catch block.
     */
    private void onSaveResponse(String response) {
        try {
            // The wait dialog is dismissed first so it closes whatever the reply contains.
            hideProgress();
            JSONObject jsonObject = new JSONObject(response);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty())
                CommonHelper.showWarningDialog(SellerCommentsActivity.this, installModule.trim());
            else {
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    hideReviewForm();
                    clearForm();
                } else if (status.equalsIgnoreCase("failure"))
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "SellerCommentsActivity", "saveUserDetails", ex.getMessage());
        }
    }

    /**
     * Checks install_module and status as onSaveResponse does, passing a success to
     * parseSellerInfo and showing a dialog with the server message on failure.
     */
    private void onCommentsResponse(String response, int pageNumber) {
        try {
            // Set before parsing so the home item works even if the reply cannot be parsed.
            responseReceived = true;
            JSONObject jsonObject = new JSONObject(response);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty())
                CommonHelper.showWarningDialog(SellerCommentsActivity.this, installModule.trim());
            else {
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("success"))
                    parseSellerInfo(response,pageNumber);
                else if (status.equalsIgnoreCase("failure")) {
                    String message = jsonObject.getString("message");
                    CommonHelper.showFailureDialog(SellerCommentsActivity.this, context, message);
                } else
                    Toast.makeText(context, AppConstants.genericErrorMessage, Toast.LENGTH_SHORT).show();
            }
            // These run for every status, after parseSellerInfo has made its own visibility
            // changes; an exception above skips them and leaves the progress bar as it was.
            contentLayout.setVisibility(View.VISIBLE);
            commentsListLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "SellerCommentsActivity", "showSellerComments", ex.getMessage());
        }
    }

    /**
     * Tapping the form's backdrop layout closes the form but, unlike cancel, keeps what was typed.
     */
    private void setupCloseClick() {
        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReviewForm();
            }
        });
    }

    /**
     * Cancel both closes the form and resets title, comment and rating.
     */
    private void setupCancelClick() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReviewForm();
                clearForm();
            }
        });
    }

    private void setupSaveClick() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The && short-circuits, so with an empty title only the title gets an error and
                // the comment is checked once the title is filled.
                if(isFilled(titleInput) && isFilled(commentInput))
                    submitReview();
            }
        });
    }

    private void setupAddClick() {
        addReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReviewForm();
            }
        });
    }

    /**
     * Posts the review for sellerId with the trimmed title and text, the rating and the stored
     * user email, under the modal progress dialog. On error only the dialog is closed, so the form
     * stays open with its entries for another try.
     */
    private void submitReview() {
        showProgress();
        String saveUrl = AppPreferences.getViewStoreUrl(context) + AppConstants.saveUserCommentPageUrl + CommonHelper.getApiVersion(context);
        HashMap<String, String> keys = new HashMap<>();
        keys.put("seller_id", sellerId);
        keys.put("title", titleInput.getText().toString().trim());
        keys.put("text", commentInput.getText().toString().trim());
        // RatingBar gives a float, so the value is sent as for example "3.5", or "0.0" when no
        // star was set.
        keys.put("rating", String.valueOf(ratingBar.getRating()));
        keys.put("email", CommonHelper.getUserEmail(context));
        NetworkModel model = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.saveUserCommentPageUrl)
                .setMessage("SellerCommentsActivity.java - saveUserDetails -Saving User comments for the seller").setHeaderParams(null)
                .setParams(keys)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        onSaveResponse(response);
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(model);
    }

    /**
     * Hides the soft keyboard using the focused view's window; with no focused view the call is
     * skipped.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Resets the form; used after a successful save, on cancel and when back closes the form.
     */
    private void clearForm() {
        titleInput.setText("");
        commentInput.setText("");
        ratingBar.setRating(0);
    }

    /**
     * Hides the seller content and slides the review form up from the bottom.
     */
    public void showReviewForm() {
        contentLayout.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        writeReviewLayout.startAnimation(bottomUp);
        bottomUp.setDuration(AppConstants.animationDuration);
    }

    /**
     * Decides when to ask for the next page. Trace: page 1 brings 10 rows; on the next scroll 10 >
     * previousTotal 0, so canLoadMore turns false, previousTotal becomes 10 and currentPage 1.
     * Once the first visible row is at position 5 or more (10 <= first + 5), page 2 is requested,
     * the progress bar shown and canLoadMore set back to true. Later scrolls do nothing until the
     * list grows past 10, when the cycle repeats with currentPage 2.
     */
    public void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoadMore && totalItemCount > previousTotal) {
            canLoadMore = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        if (!canLoadMore && (totalItemCount <= (firstVisibleItem + visibleThreshold))) {
            loadComments(currentPage + 1);
            progressBar.setVisibility(View.VISIBLE);
            // Reset at once so scrolling while the request is in flight does not send it again;
            // the next count only happens when the total grows.
            canLoadMore = true;
        }
    }

    /**
     * Turns a success reply into the seller header and comment rows. The reply is unescaped, Gson
     * maps it to Main_Seller, the header is filled only for page 1, and any comments are appended;
     * a page 1 with none switches to the empty message.
     */
    public void parseSellerInfo(String response,int pageNumber) {
        try {
            // &quot; becomes a backslash-escaped quote so quotes inside JSON string values stay
            // valid, and &amp; becomes a plain ampersand. The backslashes are doubled because the
            // replaceAll replacement string treats a backslash as an escape.
            String cleanJsonString = response.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");
            JSONObject jsonResponse = new JSONObject(cleanJsonString);
            Main_Seller resultObject = new Gson().fromJson(jsonResponse.toString(), Main_Seller.class);
            if(pageNumber == 1){
                if(isNotBlank(resultObject.getSeller_info().getName())) {
                    userName.setText(resultObject.getSeller_info().getName());
                    CommonHelper.applyMediumFont(context,userName);
                }
                if(isNotBlank(resultObject.getSeller_info().getAddress()))
                    address.setText(resultObject.getSeller_info().getAddress());
                // The rating is cut, not rounded, to its first three characters: "4.666" shows as
                // "4.6", while "4.5" or "4" is shown whole.
                if(isNotBlank(resultObject.getSeller_info().getRating()))
                    if(resultObject.getSeller_info().getRating().trim().length() > 3)
                        sellerRating.setText(resultObject.getSeller_info().getRating().trim().substring(0,3));
                    else
                        sellerRating.setText(resultObject.getSeller_info().getRating().trim());
                if(isNotBlank(resultObject.getSeller_info().getLogo()))
                    Picasso.with(context)
                            .load(resultObject.getSeller_info().getLogo())
                            .transform(new RoundedCornersTransform(10, 0))
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.error)
                            .tag(context).into(profileImage);
                if(isNotBlank(resultObject.getSeller_info().getBanner()));

            }
            // Comments are appended on any page with results; a later page that comes back empty
            // leaves the list as it is.
            if(resultObject.getSeller_info().getComments().length > 0) {
                contentLayout.setVisibility(View.VISIBLE);
                commentsListLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                emptyMessage.setText("");
                addComments(resultObject.getSeller_info().getComments(),pageNumber);
            }
            else
            if(pageNumber == 1){
                // With no comments at all, the seller details and the list are hidden and the localized empty
                // message is shown in their place.
                contentLayout.setVisibility(View.GONE);
                commentsListLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessage.setText(CommonHelper.getLocalizedString(context, R.string.app_text_msg_no_comment_available));
            }
        } catch (Exception ex) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "SellerDetailActivity", "parseResult", ex.getMessage());
        }
    }

    /**
     * Closes the keyboard, shows the seller content again and slides the form down out of view.
     */
    public void hideReviewForm() {
        hideKeyboard();
        contentLayout.setVisibility(View.VISIBLE);
        writeReviewLayout.setVisibility(View.GONE);
        Animation bottomDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        writeReviewLayout.startAnimation(bottomDown);
        bottomDown.setDuration(AppConstants.animationDuration);
    }

    public void showProgress() {
        // Any dialog still showing is dismissed first, so repeated saves do not stack
        // dialogs.
        hideProgress();
        // The dialog shows an indeterminate spinner and is closed by hideProgress from the save
        // callbacks.
        progressDialog = new MaterialDialog.Builder(this)
                        .title(CommonHelper.getLocalizedString(context, R.string.app_text_wait))
                        .content(CommonHelper.getLocalizedString(context, R.string.app_text_loading))
                        .progress(true, 0)
                        .build();
                progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created yet or it is already closed.
     */
    public void hideProgress() {
        if(progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * While the review form is open, back closes and clears it instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (writeReviewLayout.getVisibility() == View.VISIBLE){
            hideReviewForm();
            clearForm();
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen only after the first comment reply or error; before that the item
        // goes to the superclass.
        if (responseReceived && id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
