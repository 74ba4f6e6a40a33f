package com.zentenix.notchscreenview.Models;

import java.io.Serializable;
import java.util.List;

/**
 * Remote activation details, parsed by Gson from the "activationdetail" remote config value: the
 * device keys granted premium.
 */
public class ModelDetailActivation implements Serializable {
    private List<String> deviceKeys;

    public List<String> getDeviceKeys() { return deviceKeys; }

    /** The same activated device keys. */
    public List<String> getKeyList() { return deviceKeys; }
}
