/*
 * Attaches one shared click handler to each row view of a RecyclerView as the view is attached. It
 * forwards each click, with the row's adapter position, to the listener set by
 * setOnItemClickListener. addTo must be followed by setOnItemClickListener before the first click,
 * since the shared handler calls the listener field directly.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a RecyclerView item clicks: every enabled row view that is attached gets a click listener
 * that reports the row's adapter position.
 */
public class ItemClickSupport {
    private OnItemClickListener listener;

    private ItemClickSupport(RecyclerView recyclerView) {
        View.OnClickListener onClick = v ->
                listener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Checked at attach time only. A row disabled later keeps its handler, and a row
                // enabled later gets none until it is attached again.
                if (view.isEnabled()) view.setOnClickListener(onClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
