/*
 * Shows a grid of emoji plus a delete key and forwards each tap to the context it is attached to.
 * onAttach keeps that context as the listener only when it implements OnEmojiClickListener, and
 * onDetach drops it. Both click handlers check for null first, so taps are ignored while no
 * listener is set.
 */
package com.hyphenate.easeui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bds.gzs.app.R;

import java.util.List;

/**
 * The emoji panel of the comment boxes: a grid of the emoji of {@link EmojiUtil} and a delete
 * key. Its host activity receives the taps through {@link OnEmojiClickListener}.
 */
public class FaceFragment extends Fragment {
    private OnEmojiClickListener listener;

    /**
     * A plain factory with no arguments; the fragment keeps no state beyond the listener set when
     * it is attached.
     */
    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);

        void onEmojiDelete();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the attaching context, normally the host activity, is checked; a parent fragment
        // that implements the interface is not picked up.
        if (context instanceof OnEmojiClickListener) {
            listener = (OnEmojiClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment neither calls nor keeps a reference to its old
        // host.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face, container, false);
        // Read once each time the view is built; the adapter and the click handler below both
        // index this one list, so a tapped position matches the emoji drawn there.
        final List<Emoji> emojis = EmojiUtil.getEmojiList();
        GridView grid = (GridView) view.findViewById(R.id.face_grid);
        grid.setAdapter(new EmojiAdapter(emojis));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    listener.onEmojiClick(emojis.get(position));
                }
            }
        });
        view.findViewById(R.id.face_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmojiDelete();
                }
            }
        });
        return view;
    }

    private static class EmojiAdapter extends BaseAdapter {
        private final List<Emoji> emojis;

        EmojiAdapter(List<Emoji> emojis) {
            this.emojis = emojis;
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is. The root of the item_face layout must be an
            // ImageView, or these casts fail.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = (ImageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_face, parent, false);
            }
            // The emoji's int value is used as a drawable resource id.
            image.setImageResource(emojis.get(position).getImageUri());
            return image;
        }
    }
}
