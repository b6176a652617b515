/*
 * Flattens the sections into one list in which each title String is followed by that section's
 * ModelIcon items. Both the view type and the span size come from each element's class. The
 * constructor installs a span lookup on the RecyclerView's GridLayoutManager so that headers take
 * the full span count.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Icon gallery in sections: each section's title spans the whole row of the caller's
 * GridLayoutManager, its icons follow one per cell. Titles are disabled views, so
 * ItemClickSupport reports taps on icons only.
 */
public class AdapterGallerySectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ADAPTER_GALLERY";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ICON = 1;
    private final Context context;
    /**
     * A mixed list: a String is a section title and a ModelIcon is an icon. Its indexes are the
     * adapter positions that RecyclerView passes in.
     */
    private final List<Object> items = new ArrayList<>();

    public AdapterGallerySectioned(Context context, List<Section> sections, RecyclerView recyclerView) {
        Log.i(TAG, "AdapterGallerySectioned()");
        this.context = context;
        for (Section section : sections) {
            items.add(section.getTitle());
            items.addAll(section.getIcons());
        }
        // The cast requires a GridLayoutManager to be set on the RecyclerView before this
        // constructor runs. Any other manager throws a ClassCastException, and no manager throws a
        // NullPointerException on the next line.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 4, a header fills all 4 cells and so sits on its own row,
                // while each icon takes 1 cell. A section of 6 icons then fills one row and two
                // cells of the next.
                return getItemViewType(position) == TYPE_HEADER ? manager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Valid only for icon positions; a header position holds a String, and the cast throws a
     * ClassCastException.
     */
    public ModelIcon getItem(int adapterPosition) {
        return (ModelIcon) items.get(adapterPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a ModelIcon counts as a header, which is what turns the title
        // Strings into headers.
        return items.get(position) instanceof ModelIcon ? TYPE_ICON : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.row_header, parent, false);
            new Theme(context, view).setTextDialog(R.id.text);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_gallery_icon, parent, false);
        }
        // ViewHolder is abstract, so an empty anonymous subclass is created. Nothing is cached in
        // it, and binding casts itemView directly.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts rely on row_header's root being a TextView and row_gallery_icon's root being
        // an ImageView.
        if (holder.getItemViewType() == TYPE_HEADER) {
            ((TextView) holder.itemView).setText((String) items.get(position));
        } else {
            ((ImageView) holder.itemView).setImageResource(getItem(position).getResource());
        }
    }
}
