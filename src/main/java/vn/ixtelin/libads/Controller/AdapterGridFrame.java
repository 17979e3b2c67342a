/*
 * Supplies grid cells for a list of ItemInfor entries, building each cell's view tree in code
 * rather than from a layout resource. getView builds that tree only when no recycled view is
 * passed in, tagging child views with GuiActivity id constants. On every call it then looks those
 * children up by id and fills them from the item at that position: bonus label and coin, play or
 * download badge, name and remote icon. Bundled images come from the AssetManager given to the
 * constructor, and the icon is fetched with Picasso. The item count reads the same list the
 * adapter holds, so entries added to it appear after notifyDataSetChanged.
 */
package vn.ixtelin.libads.Controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import vn.ixtelin.libads.Model.ItemInfor;
import vn.ixtelin.libads.View.GuiActivity;

public class AdapterGridFrame extends ArrayAdapter {

    private Context context;
    private ArrayList<ItemInfor> items = new ArrayList<ItemInfor>();
    private AssetManager myAsset;
    /**
     * Right margins in pixels for the bonus text and the coin icon, applied only when a cell is
     * first built; both are right-aligned in the same frame, so these offsets set how far each
     * sits from the right edge.
     */
    private int marginRuby, marginCoin;

    /**
     * ranks is stored as items and also handed to the superclass, so both read one list;
     * textViewResourceId is only passed on, since getView creates its own views.
     */
    public AdapterGridFrame(Context context, int textViewResourceId, ArrayList<ItemInfor> ranks, AssetManager myAsset, int marginRuby, int marginCoin) {
        super(context, textViewResourceId, ranks);
        this.context = context;
        this.items = ranks;
        this.myAsset = myAsset;
        this.marginRuby = marginRuby;
        this.marginCoin = marginCoin;
    }

    @Override
    public int getCount() {
        // The count is read from the stored list on each call, so entries appended to it later
        // show up once notifyDataSetChanged runs.
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
    return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A non-null view is a cell built by an earlier call, so construction is skipped and only
        // the by-id lookups below refill it for the new position.
        View row = view;
        if (row == null) {
            LinearLayout layoutItem = new LinearLayout(context);
            LinearLayout.LayoutParams layoutItem_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutItem.setBackgroundColor(Color.WHITE);
            layoutItem.setOrientation(LinearLayout.VERTICAL);
            layoutItem.setLayoutParams(layoutItem_params);

            // ///////////////tao FrameLayout////////////

            FrameLayout frame_child1 = new FrameLayout(context);
            FrameLayout.LayoutParams frame_child1_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            TextView txt_rubi = new TextView(context);
            // This text is always replaced further down, because each branch of the bonus check
            // sets txt_rubi.
            txt_rubi.setText("11");
            txt_rubi.setId(GuiActivity.ID_TXTVIEW_ICON);
            txt_rubi.setTextColor(Color.BLACK);
            txt_rubi.setTextSize(14);
            txt_rubi.setLines(1);
            txt_rubi.setTypeface(null, Typeface.BOLD);
            FrameLayout.LayoutParams iv_txt_rubi_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
            iv_txt_rubi_param.setMargins(0, 0, marginRuby, 0);
            frame_child1.addView(txt_rubi, iv_txt_rubi_param);

            ImageView img_rubi = new ImageView(context);
            img_rubi.setId(GuiActivity.ID_IMG_ICON_COIN);
            FrameLayout.LayoutParams iv_img_rubi_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
            // The 3-pixel top margin pushes the coin slightly below the bonus text that shares its
            // right-aligned frame.
            iv_img_rubi_param.setMargins(0, 3, marginCoin, 0);
            frame_child1.addView(img_rubi, iv_img_rubi_param);
            // /add frame + FrameLayout.LayoutParams
            layoutItem.addView(frame_child1, frame_child1_params);

            // ///////////////tao FrameLayout////////////

            FrameLayout frameItem = new FrameLayout(context);
            frameItem.setId(GuiActivity.ID_LAYOUT_CHILD_2);
            FrameLayout.LayoutParams frameItem_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            // image
            ImageView image = new ImageView(context);
            image.setId(GuiActivity.ID_IMG_ITEM);
            FrameLayout.LayoutParams frame_iv_image = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Eight pixels on every side keep the item image inside the white cell background and
            // away from the badge corner.
            frame_iv_image.setMargins(8, 8, 8, 8);

            frameItem.addView(image, frame_iv_image);

            //icon video

            image = new ImageView(context);
            image.setId(GuiActivity.ID_IMG_BUTTON_VIDEO);

            image.setBackgroundDrawable(getDrawableFromAssets("play_video_buton.png"));
            // A 35 by 35 pixel badge pinned to the top right of the frame; it is added after the
            // item image, so the FrameLayout draws it on top.
            frame_iv_image = new FrameLayout.LayoutParams(35, 35,
                    Gravity.RIGHT | Gravity.TOP);


            frameItem.addView(image, frame_iv_image);

            // /add frame + FrameLayout.LayoutParams
            layoutItem.addView(frameItem, frameItem_params);

            // ///////////////tao FrameLayout////////////

            FrameLayout frameNamegame = new FrameLayout(context);
            FrameLayout.LayoutParams frameNamegame_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            TextView txt_name_game = new TextView(context);

            txt_name_game.setId(GuiActivity.ID_NAME_ITEM);
            txt_name_game.setTextColor(Color.BLACK);
            txt_name_game.setTextSize(14);
            txt_name_game.setSingleLine();
            txt_name_game.setTypeface(null, Typeface.BOLD);
            FrameLayout.LayoutParams iv_txt_name_game_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            frameNamegame.addView(txt_name_game, iv_txt_name_game_param);

            // /add frame + FrameLayout.LayoutParams
            layoutItem.addView(frameNamegame, frameNamegame_params);

            // The built item is wrapped in one more LinearLayout, and that wrapper is what is
            // returned and later recycled; findViewById searches descendants, so the ids still
            // resolve.
            row = new LinearLayout(context);
            LinearLayout layoutRow = (LinearLayout) row;
            layoutRow.addView(layoutItem);

        }

        // These lookups run for both new and recycled cells and depend on the ids assigned during
        // construction, so each id must be unique within a cell.
        ImageView imageview = row.findViewById(GuiActivity.ID_IMG_ITEM);
        ImageView img_video = row.findViewById(GuiActivity.ID_IMG_BUTTON_VIDEO);
        TextView txt_name_game = row.findViewById(GuiActivity.ID_NAME_ITEM);
        TextView txt_rubi = row.findViewById(GuiActivity.ID_TXTVIEW_ICON);
        final ImageView img_rubi = row.findViewById(GuiActivity.ID_IMG_ICON_COIN);
        img_rubi.setVisibility(View.VISIBLE);
        // action has the form "<prefix>-<bonus>"
        int awardBonus = items.get(position).getBonus();
        if (awardBonus!=0) {
            if (!items.get(position).getAction().equals("")) {
                // The label shows the text between the first '-' and any next '-', exactly as
                // written, so "gem-05" appears as "+05" while getBonus reads 5.
                txt_rubi.setText("+" + items.get(position).getAction().split("-")[1]);
                img_rubi.setVisibility(View.VISIBLE);
            }
            else{
                txt_rubi.setText("");
                img_rubi.setVisibility(View.GONE);
            }
        }else {
            txt_rubi.setText("");
            img_rubi.setVisibility(View.GONE);
        }

        String   uri = items.get(position).getIconUrl();

        // Only the exact type "cpi" gets the download badge; any other value, including a
        // different letter case, gets the play badge.
        if (items.get(position).getType().equals("cpi")){
            img_video.setBackgroundDrawable(getDrawableFromAssets("taivideo.png"));
        } else {
            img_video.setBackgroundDrawable(getDrawableFromAssets("play_video_buton.png"));
        }
        txt_name_game.setText(items.get(position).getNameGame());

        // The placeholder asset stays until the download completes, and the image is scaled to fit
        // within 200 by 200 pixels; an exception while setting up the request becomes a long toast
        // instead of stopping the grid.
        try {

            Picasso.with(context)
                    .load(uri)
                    .resize(200, 200)
                    .centerInside()
                    .placeholder(getDrawableFromAssets("icondef.png"))
                    .into(imageview);
        } catch (Exception ex) {
            Toast.makeText(context, "ERROR: " + ex, Toast.LENGTH_LONG).show();
        }
        return row;

    }

    /**
     * Opens the named file from the stored assets and decodes it into a Drawable; on an
     * IOException the stack trace is printed and null is returned to the caller.
     */
    private Drawable getDrawableFromAssets(String image_name) {
        InputStream ims = null;
        Drawable d = null;
        try {
            ims = myAsset.open(image_name);
            d = Drawable.createFromStream(ims, null);
            ims.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

}
