/*
 * Shows a fixed list of settings titles in a RecyclerView with two view types. Positions listed in
 * HEADERS inflate row_header with header styling; all others inflate row_text with option styling.
 * The row count is the length of TITLES, and both a position's title and its type come from that
 * index. Inserting a row therefore means shifting HEADERS and every position number
 * FragmentSettings uses for later rows.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The 21 rows of the settings screen, in the order FragmentSettings' constants number them; rows
 * 0, 5, 8 and 13 are section headers. Titles are read at binding, so a language change shows after
 * notifyDataSetChanged.
 */
public class AdapterSettings extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ADAPTER_SETTINGS";
    private static final int TYPE_OPTION = 0;
    private static final int TYPE_HEADER = 1;
    private static final List<Integer> HEADERS = Arrays.asList(0, 5, 8, 13);
    private static final int[] TITLES = {
            R.string.settings_header_basic, R.string.settings_categories, R.string.settings_currencies,
            R.string.settings_date_time, R.string.settings_transfers,
            R.string.settings_header_appearance, R.string.settings_themes, R.string.settings_languages,
            R.string.settings_header_system, R.string.settings_database, R.string.settings_password,
            R.string.settings_dropbox, R.string.settings_notifications,
            R.string.settings_header_others, R.string.title_contact, R.string.settings_about_pro,
            R.string.settings_rate_app, R.string.dialog_about, R.string.title_help,
            R.string.settings_privacy_policy, R.string.settings_terms_of_use};
    private final Context context;

    public AdapterSettings(Context context) {
        Log.i(TAG, "AdapterSettings()");
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return HEADERS.contains(position) ? TYPE_HEADER : TYPE_OPTION;
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        boolean header = viewType == TYPE_HEADER;
        View view = LayoutInflater.from(context).inflate(header ? R.layout.row_header : R.layout.row_text, parent, false);
        Theme theme = new Theme(context, view);
        if (header) theme.setHeaderText(R.id.text);
        else theme.setTextView(R.id.text);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. No view lookups
        // are cached, because binding works on itemView directly.
        return new RecyclerView.ViewHolder(view) {};
    }

    /**
     * The row's root view itself is cast to TextView, so both row_header and row_text must have a
     * TextView as their root. getString runs at every bind, which picks up the current locale.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(context.getString(TITLES[position]));
    }
}
