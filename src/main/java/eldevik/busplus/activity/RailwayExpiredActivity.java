package eldevik.busplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import eldevik.busplus.BaseActivity;
import eldevik.busplus.BookItemBinding;
import eldevik.busplus.BookResultItemBinding;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainCodeUtil;
import eldevik.busplus.models.TrainBookModel;
import eldevik.busplus.models.TrainBookResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

/**
 * The railway screen's past entries (extra mode): 1 the bookings whose train has left (a row opens
 * its record), 0 the bookmarked trains that have left, newest first.
 */
public class RailwayExpiredActivity extends BaseActivity {
    public final List<Object> records = new ArrayList<>();
    public ThemeHelper.ThemeStyle theme;
    public int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_schedule);
        theme = ThemeHelper.getThemeStyle(this);
        mode = getIntent().getIntExtra("mode", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackground(theme.createGradientDrawable());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mode == 1 ? R.string.train_booking_record : R.string.train_snap_up_tickets);
            getSupportActionBar().setSubtitle(R.string.train_expired_records);
        }
        findViewById(android.R.id.content).setBackgroundColor(theme.getPrimaryDarkAlt());
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecordAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        Calendar now = Calendar.getInstance();
        records.clear();
        List<?> all = mode == 1 ? LitePal.findAll(TrainBookResultModel.class) : LitePal.findAll(TrainBookModel.class);
        for (Object record : all) {
            if (departure(record).before(now)) {
                records.add(record);
            }
        }
        Collections.reverse(records);
        TextView emptyText = findViewById(R.id.textView_empty);
        emptyText.setTextColor(theme.getDividerOverlay());
        emptyText.setText(R.string.train_expired_records_empty);
        emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        ((RecyclerView) findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
    }

    /**
     * When the train leaves; a round trip's bookmark counts from its return train.
     */
    public static Calendar departure(Object record) {
        String date;
        String time;
        if (record instanceof TrainBookResultModel) {
            date = ((TrainBookResultModel) record).getDate();
            time = ((TrainBookResultModel) record).getDepartureTime();
        } else if (TextUtils.isEmpty(((TrainBookModel) record).getReturnTrainId())) {
            date = ((TrainBookModel) record).getDate();
            time = ((TrainBookModel) record).getDepartureTime();
        } else {
            date = ((TrainBookModel) record).getReturnDate();
            time = ((TrainBookModel) record).getReturnDepartureTime();
        }
        Calendar departure = Calendar.getInstance();
        departure.set(Integer.parseInt(date.split("/")[0]), Integer.parseInt(date.split("/")[1]) - 1,
                Integer.parseInt(date.split("/")[2]), Integer.parseInt(time.split(":")[0]),
                Integer.parseInt(time.split(":")[1]), 0);
        return departure;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return records.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mode == 1 ? R.layout.item_railway_book_result
                    : R.layout.item_railway_book, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object record = records.get(position);
            holder.itemView.setBackgroundResource(theme.getSelectableBgSecondary());
            if (record instanceof TrainBookResultModel) {
                TrainBookResultModel book = (TrainBookResultModel) record;
                BookResultItemBinding binding = BookResultItemBinding.bind(holder.itemView);
                binding.deptText.setText(LocaleUtils.isChinese() ? book.getDept() : book.getDeptEn());
                binding.destText.setText(LocaleUtils.isChinese() ? book.getDest() : book.getDestEn());
                binding.detailText.setText(getString(R.string.train_book_record_train, book.getDate(), book.getDepartureTime(),
                        book.getTrainId(), TrainCodeUtil.getTrainTypeName(book.getCustomTrainTypeCode())));
                binding.orderCodeText.setText(getString(R.string.train_book_record_order_code, book.getOrderCode()));
                binding.statusBadge.setVisibility(View.GONE);
                binding.moreButton.setVisibility(View.GONE);
                binding.deptText.setTextColor(theme.getIconDisabled());
                binding.destText.setTextColor(theme.getIconDisabled());
                binding.detailText.setTextColor(theme.getDividerOverlay());
                binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                holder.itemView.setOnClickListener(v -> openRecord(book));
            } else {
                TrainBookModel book = (TrainBookModel) record;
                BookItemBinding binding = BookItemBinding.bind(holder.itemView);
                binding.deptText.setText(LocaleUtils.isChinese() ? book.getDept() : book.getDeptEn());
                binding.destText.setText(LocaleUtils.isChinese() ? book.getDest() : book.getDestEn());
                binding.detailText.setText(getString(R.string.train_snap_up_one_way, book.getDate(), book.getDepartureTime(),
                        book.getTrainId(), TrainCodeUtil.getTrainTypeName(book.getCustomTrainTypeCode())));
                binding.returnDetailText.setVisibility(TextUtils.isEmpty(book.getReturnTrainId()) ? View.GONE : View.VISIBLE);
                binding.returnDetailText.setText(getString(R.string.train_snap_up_dest, book.getReturnDate(),
                        book.getReturnDepartureTime(), book.getReturnTrainId(),
                        TrainCodeUtil.getTrainTypeName(book.getReturnCustomTrainTypeCode())));
                binding.availableBadge.setVisibility(View.GONE);
                binding.countdownText.setVisibility(View.GONE);
                binding.moreButton.setVisibility(View.GONE);
                binding.deptText.setTextColor(theme.getIconDisabled());
                binding.destText.setTextColor(theme.getIconDisabled());
                binding.detailText.setTextColor(theme.getDividerOverlay());
                binding.returnDetailText.setTextColor(theme.getDividerOverlay());
                binding.divider.setBackgroundColor(theme.getSurfaceAlt());
            }
        }

        public final void openRecord(TrainBookResultModel book) {
            Intent intent = new Intent(RailwayExpiredActivity.this, TrainBookRecordActivity.class);
            intent.putExtra("model", new Gson().toJson(book));
            startActivity(intent);
        }
    }
}
