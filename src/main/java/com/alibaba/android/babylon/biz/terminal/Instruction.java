/*
 * Holds one terminal command: its source channel, expiry time, module, command and argument, and
 * the target version, device type and Android version, each with a plain getter and setter. It is
 * Parcelable, so writeToParcel and the CREATOR's readFromParcel must handle the fields in exactly
 * the same order: channel, expiry, module, cmdValue, targetVersion, deviceType, command,
 * androidVersion. The three enum fields travel as constant names, with an empty string standing
 * for null.
 */
package com.alibaba.android.babylon.biz.terminal;

import android.os.Parcel;
import android.os.Parcelable;

public class Instruction implements Parcelable {

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (channel != null) {
            // None of these enums overrides toString, so it gives the constant name, which is what
            // valueOf expects when reading; the getValue string is not what gets parceled.
            parcel.writeString(channel.toString());
        } else {
            parcel.writeString("");
        }

        // Reordering any write here without changing the matching read in readFromParcel shifts
        // every later field.
        parcel.writeLong(expiredTime);

        if (module != null) {
            parcel.writeString(module.toString());
        } else {
            parcel.writeString("");
        }

        // cmdValue, targetVersion and deviceType are written as they are, with no empty-string
        // substitution.
        parcel.writeString(cmdValue);

        parcel.writeString(targetVersion);
        parcel.writeString(deviceType);

        if (command != null) {
            parcel.writeString(command.toString());
        } else {
            parcel.writeString("");
        }

        parcel.writeInt(androidVersion);
    }

    /**
     * Each constant carries a wire string from getValue that differs from its name; local, for
     * example, gives "local_phone_input".
     */
    public static enum Channel {

        local("local_phone_input"),
        server("server_push");

        private final String value;

        Channel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public static enum Command {

        notify("notify"),
        open("open"),
        /**
         * The value "Kill" differs from the name kill in case, so code matching on getValue and
         * code calling valueOf on names see different strings.
         */
        kill("Kill"),
        logout("logout"),
        close("close"),
        clean_db("clean_db"),
        clean_file("clean_file"),
        push("push"),
        clean_preference("clean_shareprefrence"),
        devset("devset"),
        pingpong("pingpong"),
        uploadDb("uploadDb"),
        uploadLog("uploadLog"),
        query_table_name("query_table_name"),
        write_traces("write_traces"),
        uploadAnr("uploadAnr"),
        count("count"), rpc("rpc"), report("report");

        private final String value;

        Command(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Uses the raw Creator type, so createFromParcel and newArray return Object and hand off to
     * the typed helpers below.
     */
    public static final Creator<Instruction> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return createArray(i);
        }

        public Instruction[] createArray(int i) {
            return new Instruction[i];
        }

        public Instruction readFromParcel(Parcel parcel) {
            Instruction instruction = new Instruction();

            String channelName = parcel.readString();
            // The empty string is the null marker written by writeToParcel; any other text must
            // exactly match a constant name, or valueOf throws IllegalArgumentException.
            if ("".equals(channelName)) {
                instruction.setChannel(null);
            } else {
                instruction.setChannel(Channel.valueOf(channelName));
            }

            // Each read must match the write order one for one.
            instruction.setExpiredTime(parcel.readLong());

            String moduleName = parcel.readString();
            if ("".equals(moduleName)) {
                instruction.setModule(null);
            } else {
                instruction.setModule(Module.valueOf(moduleName));
            }

            instruction.setCmdValue(parcel.readString());

            instruction.setTargetVersion(parcel.readString());
            instruction.setDeviceType(parcel.readString());

            String commandName = parcel.readString();
            if ("".equals(commandName)) {
                instruction.setCommand(null);
            } else {
                instruction.setCommand(Command.valueOf(commandName));
            }

            instruction.setAndroidVersion(parcel.readInt());

            return instruction;
        }
    };

    /**
     * 消息来源
     */
    private Channel channel;

    /**
     * 失效时间
     */
    private long expiredTime;

    /**
     * 功能标识
     */
    private Module module;

    /**
     * 执行命令的参数.
     */
    private String cmdValue;

    /**
     * 目标版本名.
     */
    private String targetVersion;

    /**
     * 目标设备类型.
     */
    private String deviceType;

    /**
     * 执行命令.
     */
    private Command command;

    /**
     * Read and written as the last int in the parcel.
     */
    private int androidVersion;

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public String getCmdValue() {
        return cmdValue;
    }

    public void setCmdValue(String cmdValue) {
        this.cmdValue = cmdValue;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(int androidVersion) {
        this.androidVersion = androidVersion;
    }
}
