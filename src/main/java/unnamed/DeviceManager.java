package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices this app has connected to (name and detail), kept in the preferences as one
 * "name\tdetail" line each. Settings lists them under "connection records".
 */
public class DeviceManager {
    public static final String RECORDS_KEY = "UserDataDevices";
    public static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    public static class Device {
        public final String name;
        public final String detail;

        public Device(String name, String detail) {
            this.name = name;
            this.detail = detail;
        }

        public String getName() {
            return name;
        }

        public String getDetail() {
            return detail;
        }
    }

    public final List<Device> devices = new ArrayList<>();
    public Context context = null;

    public void init(Context ctx) {
        this.context = ctx.getApplicationContext();
        devices.clear();
        for (String line : ((String) PreferenceUtils.get(context, RECORDS_KEY, "")).split("\n")) {
            String[] parts = line.split("\t", 2);
            if (parts.length == 2)
                devices.add(new Device(parts[0], parts[1]));
        }
    }

    /** Records a connection: the device moves to the top of the list, with its latest detail. */
    public void addDevice(String name, String detail) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).getName().equals(name))
                devices.remove(i);
        }
        devices.add(0, new Device(name, detail));
        StringBuilder sb = new StringBuilder();
        for (Device d : devices)
            sb.append(d.getName()).append('\t').append(d.getDetail()).append('\n');
        if (context != null)
            PreferenceUtils.put(context, RECORDS_KEY, sb.toString());
    }
}
