/*
 * Exposes the protocol library's switch set and reads single switches by enum ordinal, for both
 * app and user switches. A config listener is also built whose onChange copies switch states and
 * integer config values into static fields of LWPConfig and of the logging, audio and checksum
 * classes.
 */
package com.alibaba.android.babylon.push.config;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.config.ConfigFactory;
import com.selrovel.protocol.config.Switch;

import unnamed.AudioRecorder;
import unnamed.ChecksumVerifier;
import unnamed.ErrLogUploadTask;
import unnamed.LogWriter;
import unnamed.Logger2;

/**
 * 统一获取switch配置，内部维护所有相关switch，使用enum来取对执行的开关
 */
public class SwitchFactory {

    /**
     * Fetched once when the class initialises. getValue and getDefaultFalse read through this
     * object.
     */
    public static Switch aSwitch = com.selrovel.protocol.config.SwitchFactory.getSwitch();

    static {
        ConfigFactory.ConfigListener listener = new ConfigFactory.ConfigListener() {
            @Override
            public void onChange() {
                // Each flag is reset from its switch on every change, so a switch turned off
                // remotely also clears the flag here.
                LWPConfig.LOG_LWP_CONNECT = getDefaultFalse(SwitchEnum.LWP_CONN_LOG);
                LWPConfig.LOG_REQUEST_TIME = getDefaultFalse(SwitchEnum.LWP_REQUEST_LOG);
                LWPConfig.IDL_SWITCH = getDefaultFalse(SwitchEnum.IDLE_SWITCH);
                LWPConfig.OPEN_LWP_LOGCAT = getDefaultFalse(SwitchEnum.OPEN_LWP_LOGCAT);
                LogWriter.errorCountingEnabled = getDefaultFalse(SwitchEnum.BIZ_LOG_SWITCH);
                // Integer settings fall back to the given default when the key is absent, for
                // example a log level of 10.
                ErrLogUploadTask.flushInterval = ConfigFactory.getInt("app.log.heartCount", 1);
                Logger2.level = ConfigFactory.getInt("app.log.level", 10);
                AudioRecorder.voiceRecordNotTuning = getDefaultFalse(SwitchEnum.VOICE_RECORD_NOT_TUNNING);
                ChecksumVerifier.checksumDisabled = getDefaultFalse(SwitchEnum.CLOSE_DOWNLOAD_CHECKSUM);
                LWPConfig.LWP_DOWNLOAD_SWITCH = getDefaultFalse(SwitchEnum.LWP_FILE_DOWNLOAD);
                // The fallbacks work out to 20480 for the download step, 10240 for the 2G step and
                // 30000 for the timeout.
                LWPConfig.DOWNLOAD_STEP = ConfigFactory.getInt("lwp.download.step", 20 * 1024);
                LWPConfig.DOWNLOAD_STEP_2G = ConfigFactory.getInt("lwp.download.2g.step", 10 * 1024);
                LWPConfig.DOWNLOAD_TIMEOUT = ConfigFactory.getInt("lwp.download.timeout", 30 * 1000);
            }
        };
    }

    public static long getValue() {
        return aSwitch.getValue();
    }

    /**
     * The index is the enum ordinal, so SwitchEnum's constant order is part of the config
     * contract. LWP_CONN_LOG is index 5, and inserting or reordering a constant shifts every
     * switch after it.
     */
    public static boolean getDefaultFalse(SwitchEnum position) {
        return aSwitch.getDefaultFalse(position.ordinal());
    }

    /**
     * Reads the separate user switch set the same way, so MOMO_NOTIFY is index 1 and
     * UserSwitchEnum's order matters just as much.
     */
    public static boolean getUserDefaultFalse(UserSwitchEnum userSwitchEnum) {
        return com.selrovel.protocol.config.SwitchFactory.getUserSwitch().getDefaultFalse(userSwitchEnum.ordinal());
    }
}
