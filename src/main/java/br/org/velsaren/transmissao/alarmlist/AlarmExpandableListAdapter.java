/*
 * Backs an ExpandableListView of alarms in which each group row is one alarm, keyed by its time
 * string, and each group has a single child row of seven weekday toggle buttons. Both kinds of row
 * read their state from childrenByGroup, a list of "true"/"false" strings per key, and send every
 * change straight to AlarmRepository. Group rows also open the alarm, switch it on or off and
 * delete it. The per-day flag fields are shared by all rows, and each bind and each click
 * overwrites them.
 */
package br.org.velsaren.transmissao.alarmlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import br.org.velsaren.transmissao.R;
import br.org.velsaren.transmissao.roomdata.AlarmRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AlarmExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private AlarmRepository alarmRepository;
    /**
     * Display order of the groups; every position the list passes in is an index into this list,
     * and deleting an alarm removes its key here.
     */
    private List<String> groupKeys;
    /**
     * Looked up by group key on every bind; if a key has no entry here, the binds throw through
     * requireNonNull.
     */
    private HashMap<String, List<String>> childrenByGroup;

    /**
     * Adapter-wide copies of the weekday flags last bound or clicked, not per-row state; every
     * getChildView call and every click listener overwrites them.
     */
    private boolean sundayEnabled;
    private boolean mondayEnabled;
    private boolean tuesdayEnabled;
    private boolean wednesdayEnabled;
    private boolean thursdayEnabled;
    private boolean fridayEnabled;
    private boolean saturdayEnabled;


    public AlarmExpandableListAdapter(Context context, AlarmRepository alarmRepository, List<String> groupKeys, HashMap<String, List<String>> childrenByGroup) {
        this.context = context;
        this.alarmRepository = alarmRepository;
        this.groupKeys = groupKeys;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the string at childPosition in the group's flag list; with one child per group,
        // position 0 gives the active flag.
        return Objects.requireNonNull(this.childrenByGroup.get(this.groupKeys.get(groupPosition))).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Inflates the child layout only when the list has no recycled row to reuse; a reused row
        // keeps its old click listeners until they are replaced below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_child_alarm, null);
        }

        String groupKey = this.groupKeys.get(groupPosition);

        // index 0 holds the active flag, indexes 1..7 the weekdays from Sunday to Saturday
        List<String> child = this.childrenByGroup.get(groupKey);


        Button sundayButton = convertView.findViewById(R.id.sundayButton);
        Button mondayButton = convertView.findViewById(R.id.mondayButton);
        Button tuesdayButton = convertView.findViewById(R.id.tuesdayButton);
        Button wednesdayButton = convertView.findViewById(R.id.wednesdaybutton);
        Button thursdayButton = convertView.findViewById(R.id.thursdayButton);
        Button fridayButton = convertView.findViewById(R.id.fridayButton);
        Button saturdayButton = convertView.findViewById(R.id.saturdayButton);


        // Boolean.parseBoolean is true only for "true" in any letter case, so "True" reads as set
        // while "yes", "1" or null read as not set.
        sundayEnabled = Boolean.parseBoolean(Objects.requireNonNull(child).get(1));

        sundayButton.setSelected(sundayEnabled);
        // Text color is chosen from the flag only here at bind time.
        sundayButton.setTextColor(Color.parseColor(sundayEnabled ? "#002767" : "#FFFFFF"));
        // Replaces any listener left from the row's previous alarm, and the new one captures this
        // row's groupKey, so a click updates the right record. The new state is the opposite of
        // the button's current selected state, not of the shared field.
        sundayButton.setOnClickListener(v -> {
            if (v.getId() == R.id.sundayButton) {
                sundayEnabled = !v.isSelected();
                v.setSelected(sundayEnabled);
                alarmRepository.updateSunday(groupKey, sundayEnabled);
            }
        });

        // Focusable children in a list row take focus away from the row, so each day button is
        // kept non-focusable and the list still handles the row itself.
        sundayButton.setFocusable(false);


        // Each remaining day repeats the Sunday steps with list index 2 for Monday up to 7 for
        // Saturday; a flag list with fewer than eight entries throws IndexOutOfBoundsException at
        // one of these reads.
        mondayEnabled = Boolean.parseBoolean(Objects.requireNonNull(child).get(2));

        mondayButton.setSelected(mondayEnabled);
        mondayButton.setTextColor(Color.parseColor(mondayEnabled ? "#002767" : "#FFFFFF"));
        mondayButton.setOnClickListener(v -> {
            if (v.getId() == R.id.mondayButton) {
                mondayEnabled = !v.isSelected();
                v.setSelected(mondayEnabled);
                alarmRepository.updateMonday(groupKey, mondayEnabled);
            }
        });

        mondayButton.setFocusable(false);


        tuesdayEnabled = Boolean.parseBoolean(Objects.requireNonNull(child).get(3));

        tuesdayButton.setSelected(tuesdayEnabled);
        tuesdayButton.setTextColor(Color.parseColor(tuesdayEnabled ? "#002767" : "#FFFFFF"));
        tuesdayButton.setOnClickListener(v -> {
            if (v.getId() == R.id.tuesdayButton) {
                tuesdayEnabled = !v.isSelected();
                v.setSelected(tuesdayEnabled);
                alarmRepository.updateTuesday(groupKey, tuesdayEnabled);
            }
        });

        tuesdayButton.setFocusable(false);


        wednesdayEnabled = Boolean.parseBoolean(Objects.requireNonNull(child).get(4));

        wednesdayButton.setSelected(wednesdayEnabled);
        wednesdayButton.setTextColor(Color.parseColor(wednesdayEnabled ? "#002767" : "#FFFFFF"));
        wednesdayButton.setOnClickListener(v -> {
            // The Wednesday id is spelled wednesdaybutton both in the lookup above and in this
            // check, so the two must stay matched.
            if (v.getId() == R.id.wednesdaybutton) {
                wednesdayEnabled = !v.isSelected();
                v.setSelected(wednesdayEnabled);
                alarmRepository.updateWednesday(groupKey, wednesdayEnabled);
            }
        });

        wednesdayButton.setFocusable(false);


        thursdayEnabled = Boolean.parseBoolean(Objects.requireNonNull(child).get(5));

        thursdayButton.setSelected(thursdayEnabled);
        thursdayButton.setTextColor(Color.parseColor(thursdayEnabled ? "#002767" : "#FFFFFF"));
        thursdayButton.setOnClickListener(v -> {
            if (v.getId() == R.id.thursdayButton) {
                thursdayEnabled = !v.isSelected();
                v.setSelected(thursdayEnabled);
                alarmRepository.updateThursday(groupKey, thursdayEnabled);
            }
        });

        thursdayButton.setFocusable(false);


        fridayEnabled = Boolean.parseBoolean(Objects.requireNonNull(child).get(6));

        fridayButton.setSelected(fridayEnabled);
        fridayButton.setTextColor(Color.parseColor(fridayEnabled ? "#002767" : "#FFFFFF"));
        fridayButton.setOnClickListener(v -> {
            if (v.getId() == R.id.fridayButton) {
                fridayEnabled = !v.isSelected();
                v.setSelected(fridayEnabled);
                alarmRepository.updateFriday(groupKey, fridayEnabled);
            }
        });

        fridayButton.setFocusable(false);


        saturdayEnabled = Boolean.parseBoolean(Objects.requireNonNull(child).get(7));

        saturdayButton.setSelected(saturdayEnabled);
        saturdayButton.setTextColor(Color.parseColor(saturdayEnabled ? "#002767" : "#FFFFFF"));
        saturdayButton.setOnClickListener(v -> {
            if (v.getId() == R.id.saturdayButton) {
                saturdayEnabled = !v.isSelected();
                v.setSelected(saturdayEnabled);
                alarmRepository.updateSaturday(groupKey, saturdayEnabled);
            }
        });

        saturdayButton.setFocusable(false);


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child row, which holds all seven day buttons.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupKeys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not try to keep rows
        // tied to particular alarms when the data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group_alarm, null);
        }

        String key = this.groupKeys.get(groupPosition);
        // Index 0 of the group's list is the active flag as a string.
        String isActive = Objects.requireNonNull(this.childrenByGroup.get(key)).get(0);

        // the group key is the alarm time as "HH:mm"
        String[] time = key.split(":");
        // Example: key "07:30" splits into "07" and "30", giving hour 7 and minute 30; a key
        // without a colon throws ArrayIndexOutOfBoundsException, and a part that is not a number
        // throws NumberFormatException.
        int hour = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);

        TextView tvAlarmTime = convertView.findViewById(R.id.listTitle);
        tvAlarmTime.setTypeface(null, Typeface.BOLD);
        tvAlarmTime.setText(key);
        // Passes the root view's context, not the adapter's, along with the parsed hour and
        // minute.
        tvAlarmTime.setOnClickListener(v -> alarmRepository.openAlarm(v.getRootView().getContext(), key, hour, minute));
        tvAlarmTime.setFocusable(false);


        Switch alarmActiveSwitch = convertView.findViewById(R.id.switchActiveButton);
        // A recycled row still holds the listener of the alarm it showed before.
        alarmActiveSwitch.setOnCheckedChangeListener(null);
        alarmActiveSwitch.setChecked(Boolean.parseBoolean(isActive));
        // Attached only after setChecked; otherwise setChecked would fire the previous listener
        // and write this row's state into the alarm the row showed before.
        alarmActiveSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> alarmRepository.updateActive(key, isChecked));
        alarmActiveSwitch.setFocusable(false);


        ImageButton deleteIconButton = convertView.findViewById(R.id.deleteButton);
        // Cancels the scheduled alarm by hour and minute, deletes the stored record, then removes
        // the key at the position captured when the row was bound and refreshes; childrenByGroup
        // keeps its entry for the key.
        deleteIconButton.setOnClickListener(v -> {
            alarmRepository.cancelAlarm(context, hour, minute);
            alarmRepository.deleteAlarm(key);
            notifyDataSetChanged();
            groupKeys.remove(groupPosition);
            notifyDataSetChanged();
        });

        deleteIconButton.setFocusable(false);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves selectable.
        return true;
    }

}
