/*
 * Assigns each ErrorCode constant a lowercase key string and converts between codes, keys and
 * display text. The constructor fills errorNames once, and the three lookup methods only read it.
 * getErrorNameByCode turns a code into spaced text. getErrorMsgByErrCodeStr turns a key or
 * constant name into the text returned by TextUtil.getString. getErrorCodeByErrorStr goes the
 * other way, from a string back to a code. Because errorNames is a HashMap, the string lookups
 * visit entries in hash order, not enum order.
 */
package com.quamevan.player.utils;

import com.quamevan.player.common.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 定义错误信息
 */
public class ErrDef {
    /**
     * Numbers come in separate blocks (100s, 130s, 160s, 170, 200s, 300s, 400s, 500s, 800, 999)
     * with gaps between them, so they cannot serve as array indexes. The enum does not override
     * toString, so the name-based lookups below compare against the constant name, such as
     * "NoSpace".
     */
    public enum ErrorCode {
        NoError(0),
        TooManyDevices(100),
        NoDeciveFound(101),
        WaitForDeviceTimeout(102),
        DeviceTypeMismatching(103),
        ToolsError(104),
        NoSdcrad(105),
        NoSpace(106),
        ConnectionUnstabitily(107),
        NeedADB(108),
        LowMemory(109),
        NeedUpdate(110),
        OperationTimeout(111),
        LowBattery(112),
        READ_DEV_INFO_UNKNOW_ERROR(113),

        AdbError(130),           //adb connection error
        NeedRoot(132),
        RebootFailed(133),
        PushFileFailed(134),
        PullFileFailed(135),
        Locked(136),
        UnlockFailed(137),
        FileBootFailed(138),
        DeviceBootFailed(139),
        FlashFailed(140),

        SSDLIsRunning(160),
        WriteTimeout(161),
        SetupTimeout(162),
        SamsungEmmcBug(163),

        UpVersionAppExists(170),

        NoScript(200),          //no script found
        ScriptError(201),       //script runtime error
        ScriptImportError(202),   //script import error
        ScriptLoadError(203),

        DownloadError(300),
        ServerError(301),
        ServerDataParse(302),
        NoNetWork(303),

        FileNotFound(400),
        UnSupportArchivedFile(401),
        WrongPassword(402),            //the archived file you selected was protected by password
        FileOpenError(403),
        ExtractError(404),
        UnknownRomType(405),
        RomPackageNotFound(406),
        RomFileCheckError(407),
        SignVerifyFailed(408),
        DangerAppFound(409),
        RomAlreadyInDownloadQueue(410),
        RomListNotFound(411),

        UserCanceled(500),
        CableDisconnected(501),

        NotSupport(800),
        UndefError(999);

        private int value;
        /**
         * Enum constructors are implicitly private, so the value is fixed per constant and cannot
         * change after class loading.
         */
        ErrorCode(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }
    }


    /**
     * Non-static inner class, so any instance needs an enclosing ErrDef object, and its two fields
     * are package-private.
     */
    public class ErrorCodeName {
        String name;
        String msg;
        public ErrorCodeName(String name, String msg) {
            this.name=name;
            this.msg=msg;
        }
    }

    // 错误信息
    public Map<ErrorCode,String> errorNames = new HashMap<ErrorCode, String>();
    /**
     * Puts a key for every constant; most keys use underscores, but "need adb", "adb error" and
     * "flash failed" use spaces, which changes how they match in the lookups below.
     */
    public ErrDef() {
        errorNames.put(ErrorCode.NoError,"no_error");
        errorNames.put(ErrorCode.TooManyDevices,"too_many_devices");
        errorNames.put(ErrorCode.TooManyDevices,"too_many_devices");
        errorNames.put(ErrorCode.NoDeciveFound,"no_device_found");
        errorNames.put(ErrorCode.WaitForDeviceTimeout,"wait_for_device_timeout");
        errorNames.put(ErrorCode.DeviceTypeMismatching,"device_type_mismatching");
        errorNames.put(ErrorCode.ToolsError,"tools_error");
        errorNames.put(ErrorCode.NoSdcrad,"no_sdcard");
        errorNames.put(ErrorCode.NoSpace,"no_space");
        errorNames.put(ErrorCode.ConnectionUnstabitily,"connection_unstabitily");
        errorNames.put(ErrorCode.NeedADB,"need adb");
        errorNames.put(ErrorCode.LowMemory,"low_memory");
        errorNames.put(ErrorCode.NeedUpdate,"need_update");
        errorNames.put(ErrorCode.OperationTimeout,"operation_timeout");
        errorNames.put(ErrorCode.LowBattery,"low_battery");
        errorNames.put(ErrorCode.READ_DEV_INFO_UNKNOW_ERROR,"read_dev_info_unknow_error");
        errorNames.put(ErrorCode.AdbError,"adb error");
        errorNames.put(ErrorCode.NeedRoot,"need_root");
        errorNames.put(ErrorCode.RebootFailed,"reboot_failed");
        errorNames.put(ErrorCode.PushFileFailed,"push_file_failed");
        errorNames.put(ErrorCode.PullFileFailed,"pull_file_failed");
        errorNames.put(ErrorCode.Locked,"locked");
        errorNames.put(ErrorCode.UnlockFailed,"unlock_failed");
        errorNames.put(ErrorCode.FileBootFailed,"file_boot_failed");
        errorNames.put(ErrorCode.DeviceBootFailed,"device_boot_failed");
        errorNames.put(ErrorCode.FlashFailed,"flash failed");
        errorNames.put(ErrorCode.SSDLIsRunning,"ssdl_is_running");
        errorNames.put(ErrorCode.WriteTimeout,"write_timeout");
        errorNames.put(ErrorCode.SetupTimeout,"setup_timeout");
        errorNames.put(ErrorCode.SamsungEmmcBug,"samsung_emmc_bug");
        errorNames.put(ErrorCode.UpVersionAppExists,"up_version_app_exists");
        errorNames.put(ErrorCode.NoScript,"no_script");
        errorNames.put(ErrorCode.ScriptError,"script_error");
        errorNames.put(ErrorCode.ScriptImportError,"script_import_error");
        errorNames.put(ErrorCode.ScriptLoadError,"script_load_error");
        errorNames.put(ErrorCode.DownloadError,"download_error");
        errorNames.put(ErrorCode.ServerError,"server_error");
        errorNames.put(ErrorCode.ServerDataParse,"server_data_parse");
        errorNames.put(ErrorCode.NoNetWork,"no_net_work");
        errorNames.put(ErrorCode.FileNotFound,"file_not_found");
        errorNames.put(ErrorCode.UnSupportArchivedFile,"unsupport_archived_file");
        errorNames.put(ErrorCode.WrongPassword,"wrong_password");
        errorNames.put(ErrorCode.FileOpenError,"file_open_error");
        errorNames.put(ErrorCode.ExtractError,"extract_error");
        errorNames.put(ErrorCode.UnknownRomType,"unknown_rom_type");
        errorNames.put(ErrorCode.RomPackageNotFound,"rom_package_not_found");
        errorNames.put(ErrorCode.RomFileCheckError,"rom_check_error");
        errorNames.put(ErrorCode.SignVerifyFailed,"sign_verify_failed");
        errorNames.put(ErrorCode.DangerAppFound,"danger_app_found");
        errorNames.put(ErrorCode.RomAlreadyInDownloadQueue,"rom_already_in_download_queue");
        errorNames.put(ErrorCode.RomListNotFound,"rom_list_not_found");
        errorNames.put(ErrorCode.UserCanceled,"user_canceled");
        errorNames.put(ErrorCode.CableDisconnected,"cable_disconnected");
        errorNames.put(ErrorCode.NotSupport,"not_support");
        errorNames.put(ErrorCode.UndefError,"undef_error");

    }
    /**
     * A null code returns the raw "no_error" key without replacing underscores. Any other code
     * gets underscores turned into spaces, so NoSpace gives "no_space" and then "no space".
     */
    public String getErrorNameByCode(ErrorCode code) {
        if(code==null) {
           return  errorNames.get(ErrorCode.NoError);
        }
        // Depends on the constructor having stored every constant; if a code were removed from the
        // public map, get would return null and replace would throw.
        return  (errorNames.get(code)).replace("_", " ");
    }
    /**
     * Matches the input exactly and case-sensitively, against either the stored key or the
     * constant name, so "no_space" and "NoSpace" both hit. On a match it returns
     * TextUtil.getString of the key, not of the input. With no match, the input comes back
     * unchanged, including null.
     */
    public String getErrorMsgByErrCodeStr(String error) {
        for(ErrorCode e:errorNames.keySet()) {
            String ename= errorNames.get(e);
            if(ename.equals(error)||e.toString().equals(error)) {
                error=TextUtil.getString(ename);
                // The loop stops at the first match; otherwise later iterations would compare keys
                // against the replaced text instead of the caller's string.
                break;
            }
        }
        return error;
    }
    /**
     * Empty input, as judged by TextUtil.isEmpty, maps to NoError, and unmatched input maps to
     * UndefError. Matching ignores case, and only the stored strings are trimmed, not the input.
     * For example, "NO_SPACE" finds NoSpace through its key and "nospace" through its constant
     * name, but "no space" does not match, because the key uses an underscore.
     */
    public ErrorCode getErrorCodeByErrorStr(String errorstr) {
        if(TextUtil.isEmpty(errorstr)) {
            return ErrorCode.NoError;
        }

        for(ErrorCode code:errorNames.keySet()) {
            if(code.toString().trim().equalsIgnoreCase(errorstr) || errorNames.get(code).trim().equalsIgnoreCase(errorstr)) {
                return code;
            }
        }

        return ErrorCode.UndefError;
    }
}
