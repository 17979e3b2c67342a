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

public class AdapterGridFrame extends ArrayAdapter {

    private Context context;
    private ArrayList<ItemInfor> items = new ArrayList<ItemInfor>();
    private AssetManager myAsset;
    private int magin1, magin2;
    private View view;

    public AdapterGridFrame(Context context, int textViewResourceId, ArrayList<ItemInfor> ranks, AssetManager myAsset, int magin1, int magin2) {
        super(context, textViewResourceId, ranks);
        this.context = context;
        this.items = ranks;
        this.myAsset = myAsset;
        this.view = view;
        this.magin1 = magin1;
        this.magin2 = magin2;
    }

    @Override
    public int getCount() {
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
            txt_rubi.setText("11");
            txt_rubi.setId(4);
            txt_rubi.setTextColor(Color.BLACK);
            txt_rubi.setTextSize(14);
            txt_rubi.setLines(1);
            txt_rubi.setTypeface(null, Typeface.BOLD);
            FrameLayout.LayoutParams iv_txt_rubi_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
            iv_txt_rubi_param.setMargins(0, 0, magin1, 0);
            frame_child1.addView(txt_rubi, iv_txt_rubi_param);

            ImageView img_disblock = new ImageView(context);
            img_disblock.setId(2);
            FrameLayout.LayoutParams iv_param3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
            iv_param3.setMargins(0, 3, magin2, 0);
            frame_child1.addView(img_disblock, iv_param3);
            // /add frame + FrameLayout.LayoutParams
            layoutItem.addView(frame_child1, frame_child1_params);

            // ///////////////tao FrameLayout////////////

            FrameLayout frameItem = new FrameLayout(context);
            frameItem.setId(7);
            FrameLayout.LayoutParams framItem_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            // image
            ImageView image = new ImageView(context);
            image.setId(3);
            FrameLayout.LayoutParams frame_iv_image = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            frame_iv_image.setMargins(8, 8, 8, 8);

            frameItem.addView(image, frame_iv_image);

            //icon video

            image = new ImageView(context);
            image.setId(8);

            image.setBackgroundDrawable(getDrawableFromAssets("play_video_buton.png"));
            frame_iv_image = new FrameLayout.LayoutParams(35, 35,
                    Gravity.RIGHT | Gravity.TOP);


            frameItem.addView(image, frame_iv_image);

            // /add frame + FrameLayout.LayoutParams
            layoutItem.addView(frameItem, framItem_params);

            // ///////////////tao FrameLayout////////////

            FrameLayout frameNamegame = new FrameLayout(context);
            FrameLayout.LayoutParams framNamegame_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            TextView txt_name_game = new TextView(context);

            txt_name_game.setId(5);
            txt_name_game.setTextColor(Color.BLACK);
            txt_name_game.setTextSize(14);
            txt_name_game.setSingleLine();
            txt_name_game.setTypeface(null, Typeface.BOLD);
            FrameLayout.LayoutParams iv_txt_name_game_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            frameNamegame.addView(txt_name_game, iv_txt_name_game_param);

            // /add frame + FrameLayout.LayoutParams
            layoutItem.addView(frameNamegame, framNamegame_params);

            row = new LinearLayout(context);
            LinearLayout layoutRow = (LinearLayout) row;
            layoutRow.addView(layoutItem);

        }

        ImageView imageview = (ImageView) row.findViewById(3);
        ImageView img_video = (ImageView) row.findViewById(8);
        TextView txt_name_game = (TextView) row.findViewById(5);
        TextView txt_rubi = (TextView) row.findViewById(4);
        final ImageView img_rubi = (ImageView) row.findViewById(2);
        img_rubi.setVisibility(View.VISIBLE);
        // action has the form "<prefix>-<bonus>"
        int awardBonus = items.get(position).getBonus();
        if (awardBonus!=0) {
            if (!items.get(position).getAction().equals("")) {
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

        if (items.get(position).getType().equals("cpi")){
            img_video.setBackgroundDrawable(getDrawableFromAssets("taivideo.png"));
        } else {
            img_video.setBackgroundDrawable(getDrawableFromAssets("play_video_buton.png"));
        }
        txt_name_game.setText(items.get(position).getNameGame());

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
