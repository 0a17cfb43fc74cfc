/*
 * Builds a data-entry form at runtime from the layer template in the fragment arguments, then
 * turns the entered values into the JSON post that the upload service sends. onCreateView adds one
 * labelled row per template field and tags each input with its field id; readField later finds
 * each input by that tag, so the tag is the only link between a field and its view. Picked images
 * wait in mImages until submit writes them to the image table under the new pending-post row id.
 * onAttach must read the template before onCreateView runs, and the arguments also carry the
 * geometry, location and result flags that submit uses.
 */
package org.obveria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obveria.R;
import org.obveria.adapters.MandatoryFieldsListAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.model.ImageObject;
import org.obveria.model.PostFormTemplateModel;
import org.obveria.model.PostFormfieldModel;
import org.obveria.service.UploadOfflineDataService;
import org.obveria.util.Constant;
import org.obveria.util.UtilMethods;

/**
 * The form of a layer: one input per field, by the field's type. Submitting lists the empty
 * mandatory fields, or queues the post with its geometry in the pending tables, starts
 * UploadOfflineDataService and returns to the screen that opened the form.
 */
public class DynamicFormFragment extends BaseFragment implements Constant {

    /**
     * Also passed to the upload service as its "from" extra.
     */
    private static final String TAG = DynamicFormFragment.class.getSimpleName();
    /**
     * Matched in onActivityResult to pick out the image-picker result from any other.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    /**
     * Set in onAttach; onCreateView and submitForm iterate its fields, so it must be present
     * before the view is built.
     */
    protected PostFormTemplateModel mTemplate;
    /**
     * The chosen image of each image field, by field id.
     */
    protected HashMap<String, ImageObject> mImages = new HashMap<>();
    /**
     * Holds every field row; inputs are found here by their field-id tag.
     */
    private LinearLayout mFieldsLayout;
    /**
     * The image field whose picker was opened last; onActivityResult stores the picked image under
     * this field, and a later tap replaces it.
     */
    private PostFormfieldModel mImageField;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment needs arguments holding a serialized template under this key; without them
        // the form cannot be built.
        mTemplate = (PostFormTemplateModel) getArguments().getSerializable("template_model_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic_form, container, false);
        mFieldsLayout = (LinearLayout) view.findViewById(R.id.form_fields_layout);
        // Rows follow the template's field order, which is also the order of the missing-field
        // list shown on submit.
        for (PostFormfieldModel field : mTemplate.getFields()) {
            ViewGroup row = (ViewGroup) inflater.inflate(R.layout.row_form_field, mFieldsLayout, false);
            ((TextView) row.findViewById(R.id.form_field_label)).setText(field.isMandatory() ? field.getLabel() + " *" : field.getLabel());
            View input = createInput(field);
            // The input is found again by its field id when the form is read.
            input.setTag(field.getField_id());
            // The input goes into the same row, after its label.
            row.addView(input);
            mFieldsLayout.addView(row);
        }
        view.findViewById(R.id.form_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        return view;
    }

    /**
     * The input of one field, showing the field's value when the form edits a post.
     */
    private View createInput(final PostFormfieldModel field) {
        // A null value, as on a new post, becomes "" so that the spinner lookup, the comma split
        // and setText all work on a string.
        String value = field.getValue() == null ? "" : field.getValue();
        if (TYPE_SELEC.equals(field.getType())) {
            // The empty first entry stands for no choice.
            ArrayList<String> options = new ArrayList<>(field.getOptions());
            // Inserting at index 0 shifts each real option down by one: a saved "Red" in options
            // [Red, Blue] becomes index 1.
            options.add(0, "");
            Spinner spinner = new Spinner(mActivity);
            spinner.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, options));
            // indexOf gives -1 for a value not among the options, and max clamps that to 0, the
            // empty entry; an empty value finds the inserted "" at 0.
            spinner.setSelection(Math.max(0, options.indexOf(value)));
            return spinner;
        }
        if (TYPE_MULTI_SELECTION.equals(field.getType())) {
            LinearLayout boxes = new LinearLayout(mActivity);
            boxes.setOrientation(LinearLayout.VERTICAL);
            for (String option : field.getOptions()) {
                CheckBox box = new CheckBox(mActivity);
                box.setText(option);
                // A saved "a,b" checks boxes a and b; matching is exact, and an empty value splits
                // to [""], which checks nothing unless an option is empty.
                box.setChecked(Arrays.asList(value.split(",")).contains(option));
                boxes.addView(box);
            }
            return boxes;
        }
        if (TYPE_IMAGE.equals(field.getType())) {
            ImageView image = new ImageView(mActivity);
            image.setImageResource(android.R.drawable.ic_menu_gallery);
            image.setContentDescription(getString(R.string.form_choose_image));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker result arrives through onActivityResult without the field, so the
                    // field is remembered here.
                    mImageField = field;
                    // The fragment's own startActivityForResult routes the result back to this
                    // fragment's onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
                }
            });
            return image;
        }
        final EditText input = new EditText(mActivity);
        input.setText(value);
        // A switch on a String needs a non-null type here, and the case labels must be constant
        // strings from Constant.
        switch (field.getType()) {
            case TYPE_DATE:
            case TYPE_TIME:
                // Dates and times are picked, not typed.
                input.setFocusable(false);
                input.setHint(TYPE_DATE.equals(field.getType()) ? R.string.form_choose_date : R.string.form_choose_time);
                input.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pick(field, input);
                    }
                });
                break;
            case TYPE_NUMBER:
            case TYPE_MONEY:
                // Signed decimal keyboard for numbers and money; the text is still read back as a
                // string and not parsed here.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case TYPE_EMAIL:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case TYPE_WEB:
            case TYPE_WEB_LINK:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case TYPE_PARA:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            default:
                // Any other type is a one-line text field.
                input.setSingleLine();
        }
        return input;
    }

    private void pick(PostFormfieldModel field, final EditText input) {
        // The dialogs open on the current date or time, not on the value already in the field.
        Calendar now = Calendar.getInstance();
        if (TYPE_DATE.equals(field.getType())) {
            DatePickerDialog dialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    // DatePicker months run from 0 to 11, hence month + 1: month index 4 and day 2
                    // give "...-05-02", which readField splits on "-".
                    input.setText(String.format("%d-%02d-%02d", year, month + 1, day));
                }
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // Unless future dates are allowed, today is the latest day that can be picked.
            if (!field.isFuture_date_allowed())
                dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
            dialog.show();
        } else {
            new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int hour, int minute) {
                    // 24-hour clock, zero-padded: 9:05 gives "09:05", which readField splits on
                    // ":".
                    input.setText(String.format("%02d:%02d", hour, minute));
                }
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so the previous image stays in
        // place.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The picked content is re-encoded to bytes by UtilMethods at
                // IMAGE_QUALITY_PICTURE, and those same bytes are both stored and decoded for the
                // preview.
                byte[] bytes = UtilMethods.convertImageToByteArray(data.getData(), IMAGE_QUALITY_PICTURE, 0).toByteArray();
                ImageObject image = new ImageObject();
                image.setImage(bytes);
                image.setType(TYPE_IMAGE);
                image.setLabel(mImageField.getLabel());
                image.setFieldId(mImageField.getField_id());
                // Keyed by field id, so picking again for the same field replaces the earlier
                // image; the preview view is then found by that same tag.
                mImages.put(mImageField.getField_id(), image);
                ((ImageView) mFieldsLayout.findViewWithTag(mImageField.getField_id()))
                        .setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (FileNotFoundException e) {
                // Only logged: no image is stored and the user sees no message.
                e.printStackTrace();
            }
        }
    }

    private void submitForm() {
        // Labels of mandatory fields left empty, in form order.
        ArrayList<String> emptyMandatoryFields = new ArrayList<>();
        JSONObject data = new JSONObject();
        try {
            for (PostFormfieldModel field : mTemplate.getFields()) {
                // readField runs for every field, even after an empty one is found, so data holds
                // all entries. A mandatory image field counts as filled when an image was picked
                // or the edited post already had one.
                if (TextUtils.isEmpty(readField(field, data)) && field.isMandatory())
                    emptyMandatoryFields.add(field.getLabel());
            }
            if (emptyMandatoryFields.isEmpty()) {
                // Only a form with no empty mandatory field is queued; otherwise nothing is stored
                // and the user can fill the fields and submit again.
                submit(data);
            } else {
                ListView list = new ListView(mActivity);
                list.setAdapter(new MandatoryFieldsListAdapter(mActivity, 0, emptyMandatoryFields));
                new AlertDialog.Builder(mActivity).setTitle(R.string.form_mandatory_fields).setView(list)
                        .setPositiveButton(R.string.button_text_ok, null).show();
            }
        } catch (JSONException e) {
            // A JSON error is only logged; the form stays open and nothing is queued.
            e.printStackTrace();
        }
    }

    /**
     * Puts the field's entry into data in the form UtilMethods.getEntity reads, and answers the
     * field's value. Images are sent from mImages, so they get no entry.
     */
    private String readField(PostFormfieldModel field, JSONObject data) throws JSONException {
        // Found by the tag set in onCreateView.
        View input = mFieldsLayout.findViewWithTag(field.getField_id());
        String value;
        if (input instanceof ImageView) {
            // A post being edited keeps its image unless another one is chosen.
            return mImages.containsKey(field.getField_id()) ? TYPE_IMAGE : field.getValue();
        } else if (input instanceof Spinner) {
            // The blank first spinner entry reads as "", which counts as empty in the mandatory
            // check.
            value = (String) ((Spinner) input).getSelectedItem();
        } else if (input instanceof EditText) {
            // Surrounding whitespace is trimmed, so an entry of spaces only counts as empty.
            value = ((EditText) input).getText().toString().trim();
        } else {
            ArrayList<String> checked = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) input).getChildCount(); i++) {
                CheckBox box = (CheckBox) ((ViewGroup) input).getChildAt(i);
                if (box.isChecked())
                    checked.add(box.getText().toString());
            }
            // Checked options joined by commas: a and c checked give "a,c", and none checked gives
            // "".
            value = TextUtils.join(",", checked);
        }
        JSONObject entry = new JSONObject().put("field_id", field.getField_id()).put("label", field.getLabel())
                .put("type", field.getType());
        // Plain types send the value as it is. A date or time is split into the numbered parts,
        // and an empty date or time gets no value key at all.
        if (!TYPE_DATE.equals(field.getType()) && !TYPE_TIME.equals(field.getType())) {
            entry.put("value", value);
        } else if (TYPE_DATE.equals(field.getType()) && !value.isEmpty()) {
            String[] date = value.split("-");
            // A value "YYYY-05-02" gives value(1i) the year, value(2i) "05" and value(3i) "02",
            // kept as strings with their leading zeros.
            entry.put("value(1i)", date[0]).put("value(2i)", date[1]).put("value(3i)", date[2]);
        } else if (!value.isEmpty()) {
            // getEntity reads the day of a time as numbers and its hour and minute as text.
            String[] time = value.split(":");
            // The day parts are today's, with month + 1 because Calendar months start at 0;
            // "09:05" gives (4i) "09" and (5i) "05".
            Calendar today = Calendar.getInstance();
            entry.put("(1i)", today.get(Calendar.YEAR)).put("(2i)", today.get(Calendar.MONTH) + 1)
                    .put("(3i)", today.get(Calendar.DAY_OF_MONTH)).put("(4i)", time[0]).put("(5i)", time[1]);
        }
        // Entries are keyed by field id, so two fields with the same id overwrite each other.
        data.put(field.getField_id(), entry);
        // submitForm uses this raw value only to test whether it is empty.
        return value;
    }

    /**
     * Queues the post (pending-post JSON and images) for UploadOfflineDataService and returns the
     * geometry extras to the map, or 1010 to PostInfoActivity for a child post.
     */
    protected void submit(JSONObject data) throws JSONException {
        Bundle args = getArguments();
        // Drawn geometry arrives as a list of points; without it, the user's own location from the
        // arguments is the post's position.
        ArrayList<LatLng> points = args.getParcelableArrayList("polyline_points");
        String lat = args.getString("user_lat"), lon = args.getString("user_lon");
        JSONArray latlngs = new JSONArray();
        // With points, the position becomes the first point: points (1.5, 2.5) and (3, 4) give lat
        // "1.5" and lon "2.5".
        if (points != null && !points.isEmpty()) {
            for (LatLng point : points)
                latlngs.put(new JSONObject().put("lat", point.latitude).put("lon", point.longitude));
            lat = "" + points.get(0).latitude;
            lon = "" + points.get(0).longitude;
        }
        // layer_id falls back to the template's own id when no template_id argument is given.
        JSONObject post = new JSONObject().put("lat", lat).put("lon", lon).put("layer_type", args.getString("post_type"))
                .put("zoom", args.getString("user_zoom_level")).put("layer_id", args.getString("template_id", mTemplate.getId()))
                .put("parent_post_id", args.getString("parent_post_id")).put("data", data);
        // One point is only a position, so latlngs is added only for two or more points, as a JSON
        // string inside the post.
        if (latlngs.length() > 1)
            post.put("latlngs", latlngs.toString());
        // The returned row id links each image row written below to this post; the current time is
        // stored with the post.
        long postId = ObveriaDB.getInstance().insertDataToPendingPostTable(System.currentTimeMillis(),
                new JSONObject().put("post", post).toString());
        // Only images picked in this form are written to the image table.
        for (ImageObject image : mImages.values()) {
            ContentValues values = new ContentValues();
            values.put(ObveriaDB.COLUMN_PENDING_POST_ID, postId);
            values.put(ObveriaDB.COLUMN_PENDING_POST_IMAGE, image.getImage());
            values.put(ObveriaDB.COLUMN_PENDING_POST_IMAGE_TYPE, image.getType());
            values.put(ObveriaDB.COLUMN_PENDING_POST_IMAGE_LABEL, image.getLabel());
            values.put(ObveriaDB.COLUMN_PENDING_POST_IMAGE_FIELDID, image.getFieldId());
            ObveriaDB.getInstance().insertImagesToPendingPostImageTable(values);
        }
        // Started only after the post row and all of its image rows are written.
        mActivity.startService(new Intent(mActivity, UploadOfflineDataService.class).putExtra("from", TAG));
        // A moderation_required argument, when present, takes precedence over the template's
        // setting.
        if (args.getBoolean("moderation_required", mTemplate.isRequire_post_moderation()))
            Toast.makeText(mActivity, R.string.form_post_moderation, Toast.LENGTH_LONG).show();
        // Every incoming argument is returned as a result extra, so the caller gets back the
        // geometry and ids it passed in.
        mActivity.setResult(args.getBoolean(ADDING_CHILD_POST) ? ADDING_CHILD_POST_SUCCESS_RESULT_CODE : Activity.RESULT_OK,
                new Intent().putExtras(args));
        mActivity.finish();
    }
}
