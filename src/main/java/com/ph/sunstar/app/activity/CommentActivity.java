package com.ph.sunstar.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ph.sunstar.app.R;
import com.ph.sunstar.app.SunstarConstants;
import com.ph.sunstar.app.model.Comment;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CommentActivity";

    /**
     * Shared with the adapter as its backing list: the adapter holds this same reference, so any
     * add, set or remove here needs a matching notify call before the rows change.
     */
    private ArrayList<Comment> comments;
    private CommentsAdapter adapter;
    private GridLayoutManager manager;
    private Item feedItem;
    private RecyclerView rvComments;
    /**
     * Comment being replied to or edited, set by showInputComment and passed on by the send click;
     * null means a new top-level comment.
     */
    private Comment selectedToReplyComment;
    /**
     * Index in comments of the comment picked from the owner's action dialog, used by delete and
     * by the update branch of hideInputComment; reset to -1 after a successful update.
     */
    private int positionToDeleteOrEdit;
    /**
     * True only while the editor is open for an edit; every send clears it.
     */
    private boolean isCommentUpdate;
    private FrameLayout containerFakeInput;
    private FrameLayout containerComment;
    private EditText etComment;
    private ImageView ivSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setupActionBar();
        comments = new ArrayList<>();
        // The intent must carry a Serializable Item under "item"; with no extras at all,
        // getExtras() returns null and this line throws.
        feedItem = (Item) getIntent().getExtras().getSerializable("item");
        rvComments = (RecyclerView) findViewById(R.id.rv_comments);
        manager = new GridLayoutManager(this,1);
        adapter = new CommentsAdapter(this,comments);
        containerFakeInput = (FrameLayout) findViewById(R.id.container_fake_input);
        containerComment = (FrameLayout) findViewById(R.id.container_comment);
        etComment = (EditText) findViewById(R.id.et_comment);
        ivSend = (ImageView) findViewById(R.id.iv_send);

        rvComments.setAdapter(adapter);
        rvComments.setLayoutManager(manager);

        containerFakeInput.setOnClickListener(this);
        ivSend.setOnClickListener(this);

        // On recreation the list, item and unsent text come from the bundle written by
        // onSaveInstanceState instead of a new fetch, so the comments are not loaded twice.
        if (savedInstanceState != null) {
            comments.addAll((ArrayList<Comment>)savedInstanceState.getSerializable("comments"));
            feedItem = (Item) savedInstanceState.getSerializable("item");
            etComment.setText(savedInstanceState.getString("lastComment"));
            adapter.notifyDataSetChanged();
        } else {
            retrieveComments();
        }

    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The count sent back is the local list size, so it includes replies and any placeholders
        // still waiting for the server.
        feedItem.setComment_count(comments.size() + "");
        data.putExtra("item",feedItem);
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up button, drawn as a close icon, goes through onBackPressed so the
            // result item is set on this path too.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("comments", comments);
        outState.putSerializable("item",feedItem);
        // Keeps the unsent draft so it can be put back into the editor after recreation.
        outState.putString("lastComment", Utils.stringValue(etComment));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_fake_input:
                showInputComment(null,false);
                break;
            case R.id.iv_send:
                // Passes the state captured when the editor was opened; hideInputComment clears
                // the fields but acts on these arguments.
                hideInputComment(selectedToReplyComment,isCommentUpdate);
                break;
        }
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.ic_close);
        bar.setTitle("Comments");
    }

    /**
     *
     * @param item
     * if item is not null and isUpdate = false, it's a reply.
     * if item is not null and isUpdate = true, it's an update.
     * if item is null and isUpdate = false, it's commenting.
     * @param isUpdate
     */
    private void showInputComment(@Nullable Comment item, boolean isUpdate) {
        // Edit mode needs a non-null item, whose text fills the editor. A reply only stores its
        // target and changes the hint. A plain comment leaves the stored state as it is.
        if (isUpdate) {
            selectedToReplyComment = item;
            etComment.setText(item.getContent());
            isCommentUpdate = isUpdate;
        } else {
            if (item != null) {
                etComment.setHint("Write your reply");
                selectedToReplyComment = item;
            }
        }

        containerFakeInput.setVisibility(View.GONE);
        containerComment.setVisibility(View.VISIBLE);
        etComment.requestFocus();
        // SHOW_IMPLICIT makes this an implicit keyboard request rather than an explicit one.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideInputComment(@Nullable Comment item, boolean isUpdate) {
        // The text is read before the field is cleared, because clearing it is part of closing the
        // editor.
        String comment = etComment.getText().toString();
        etComment.setText("");
        // the pending reply/update state only applies to this send
        isCommentUpdate = false;
        selectedToReplyComment = null;
        containerComment.setVisibility(View.GONE);
        containerFakeInput.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

        // Example: choosing Update on the third comment sets positionToDeleteOrEdit to 2, so the
        // edited text is written into index 2, that row is redrawn, and the same object is then
        // sent in a PUT.
        if (isUpdate) {
            item.setContent(comment);
            comments.set(positionToDeleteOrEdit,item);
            adapter.notifyItemChanged(positionToDeleteOrEdit);
            updateComment(item,positionToDeleteOrEdit);
        } else if (item != null) {
            commentItem(item,comment,true);
        } else {
            commentItem(null,comment,false);
        }

    }

    public void retrieveComments() {
        // URL shape is API_URL/comment/news/<token>?nid=<item id>; commentItem posts to the same
        // URL.
        String url = SunstarConstants.API_URL + "/comment/news/" + PreferenceHelper.getInstance(this).getToken()
                + "?nid=" + feedItem.getId();
        Log.d(TAG,"retrieving comments for nid=" + feedItem.getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG,response.toString());
                try {
                    // The list is filled only when the body's status is 200. Results are appended
                    // to whatever is already in the list, and transport errors go to
                    // SunstarResponseErrorListener.
                    if (response.getInt("status") == 200) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken keeps the generic element type, so Gson builds
                        // Comment objects and not generic maps.
                        ArrayList<Comment> temp = gson.fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<Comment>>(){}.getType());
                        comments.addAll(temp);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        },new SunstarResponseErrorListener(this, null, null, TAG));
        VolleyHelper.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Shows a local placeholder built from the stored first name, last name and avatar (empty
     * strings when absent), then posts the text. When isReply is true, item must be non-null
     * because its id becomes the parent id.
     */
    public void commentItem(@Nullable Comment item, @NonNull final String comment, boolean isReply) {
        // add to the adapter the comment inputted for immediate response without retrieving it from the server.

        Comment temp = new Comment();
        temp.setContent(comment);
        temp.setFirstname(PreferenceHelper.getInstance(this).getString("firstname", ""));
        temp.setLastname(PreferenceHelper.getInstance(this).getString("lastname", ""));
        temp.setAvatar(PreferenceHelper.getInstance(this).getString("avatar", ""));

        if (!isReply) {
            // New comments and replies both go to the end of the list, not under their parent.
            comments.add(temp);
            adapter.notifyDataSetChanged();
        } else {
            // add comment reply
            temp.setParent_id(item.getId());
            comments.add(temp);
            adapter.notifyDataSetChanged();

        }

        // Final alias lets the response listener find this exact placeholder; the listener's own
        // temp variable shadows the outer one.
        final Comment placeholder = temp;
        String url = SunstarConstants.API_URL + "/comment/news/" + PreferenceHelper.getInstance(this).getToken()
                + "?nid=" + feedItem.getId();
        // parent_id is only sent for replies
        JSONObject body = new JSONObject();
        try {
            body.put("content", comment);
            // The server learns that the post is a reply only from parent_id; a top-level comment
            // sends content alone.
            if (isReply && item != null) {
                body.put("parent_id",item.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG,response.toString());
                try {
                    if (response.getInt("status") == 200) {
                        Gson gson = new Gson();
                        Comment temp = gson.fromJson(response.getJSONObject("data").toString(),Comment.class);
                        // indexOf locates the placeholder using Comment's equals, and the server's
                        // copy takes its slot, so fields the placeholder lacks, such as id and
                        // date, come from the response.
                        comments.set(comments.indexOf(placeholder), temp);     // replace this post's placeholder
                        adapter.notifyDataSetChanged();
                    } else {
                        // On any non-200 status the placeholder is dropped and the server's
                        // message is shown.
                        comments.remove(placeholder);
                        adapter.notifyDataSetChanged();
                        Utils.showToast(CommentActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },new SunstarResponseErrorListener(this, null, null, TAG));
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * The row is removed before the request and put back at the same index only if the response
     * status is not 200. Example: deleting index 4 removes it at once, and a status of 500
     * reinserts it at 4.
     */
    private void deleteComment(final Comment comment, final int position) {
        comments.remove(position);
        adapter.notifyItemRemoved(position);
        // URL shape is API_URL/comment/<comment id>/<token>; updateComment uses the same shape
        // with PUT.
        String url = SunstarConstants.API_URL + "/comment/" + comment.getId() + "/" + PreferenceHelper.getInstance(this).getToken();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG,response.toString());
                try {
                    if (response.getInt("status") != 200) {
                        comments.add(position, comment);
                        adapter.notifyItemInserted(position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },new SunstarResponseErrorListener(this, null, null, TAG));
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    private void updateComment(Comment comment,int position) {
        String url = SunstarConstants.API_URL + "/comment/" + comment.getId() + "/" + PreferenceHelper.getInstance(this).getToken();
        JSONObject body = new JSONObject();
        try {
            body.put("content", comment.getContent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG,response.toString());
                try {
                    // A non-200 status only shows the server's message; the list keeps the edited
                    // text either way.
                    if (response.getInt("status") != 200) {
                        Utils.showToast(CommentActivity.this, response.getString("message"));
                    } else {
                        selectedToReplyComment = null;
                        positionToDeleteOrEdit = -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },new SunstarResponseErrorListener(this, null, null, TAG));
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Renders the activity's comment list with one layout per row. It is a non-static inner class
     * because the reply and owner actions call the activity's methods and read its fields
     * directly.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ItemViewHolder> {
        private Context context;
        private ArrayList<Comment> list;

        public CommentsAdapter(Context context, ArrayList<Comment> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout_ attributes on the root of
            // item_comment are not applied.
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment,null));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {

            // set to blank to clear
            holder.tvName.setText("");
            holder.tvComment.setText("");
            holder.tvDate.setText("");
            holder.ivReplyIndicator.setVisibility(View.GONE);
            holder.sdvAvatar.setImageURI((Uri) null);

            final Comment comment = list.get(position);
            // A non-null parent id marks a reply and shows the reply indicator.
            if (comment.getParent_id() != null) {
                holder.ivReplyIndicator.setVisibility(View.VISIBLE);
            }
            holder.tvName.setText(comment.getFirstname() + " " +comment.getLastname());
            holder.tvComment.setText(comment.getContent());
            holder.tvDate.setText(comment.getCreate_date());
            // Fresco's SimpleDraweeView loads the avatar from the URI string.
            holder.sdvAvatar.setImageURI(comment.getAvatar());

            holder.tvReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputComment(comment,false);
                }
            });

            holder.tvLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Only the author gets the action dialog. The stored integer id (0 when none
                    // is stored) is turned into a string and compared, ignoring case, with the
                    // comment's user_id string.
                    if ((""+ PreferenceHelper.getInstance
                            (v.getContext()).getInt("id", 0)).equalsIgnoreCase(comment.getUser_id())) {
                        new MaterialDialog.Builder(v.getContext())         // pass context not ( this )
                                .title("ACTION")
                                .items(new String[]{"Delete", "Update"})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog,
                                                            View itemView, int which, CharSequence text) {
                                        // The index is looked up when the action is picked, not
                                        // taken from the bind position, because earlier inserts or
                                        // removals may have moved the row.
                                        positionToDeleteOrEdit = comments.indexOf(comment);
                                        // which follows the order of the items array: 0 is Delete,
                                        // 1 is Update.
                                        switch (which) {
                                            case 0:
                                                deleteComment(comment, positionToDeleteOrEdit);
                                                break;
                                            case 1:
                                                showInputComment(comment, true);
                                                break;
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // Non-authors get no dialog; both ids are logged for comparison.
                        Log.d(TAG,"not equal id.\nMy id: "
                                + PreferenceHelper.getInstance(v.getContext()).getInt("id", 0)
                                +" comment user_id: " + comment.getUser_id());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up each row's subviews once per inflated view so that binding only sets their
         * values.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView tvName;
            private TextView tvComment;
            private TextView tvDate;
            private TextView tvLike;
            private TextView tvReply;
            private ImageView ivReplyIndicator;
            private SimpleDraweeView sdvAvatar;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                tvLike = (TextView) itemView.findViewById(R.id.tv_like);
                tvReply = (TextView) itemView.findViewById(R.id.tv_reply);
                ivReplyIndicator = (ImageView) itemView.findViewById(R.id.iv_reply_indicator);
                sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            }
        }
    }
}
