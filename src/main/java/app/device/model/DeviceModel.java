/*
 * Maps each model tag string to a fixed set of display resources and answers family and feature
 * questions about that model. Each constant passes twelve positional values to the constructor,
 * which stores them in fields that the getters read back. getDeviceType and getDeveiceType scan
 * values() to turn a tag into a constant, and the static is/has predicates then test that constant
 * against hard-coded sets. Enum constants are single process-wide instances, so each setter
 * changes what every later caller reads, including the tag that the lookups match on.
 */
package app.device.model;

import android.text.TextUtils;

import app.device.util.StringUtils;

import com.welnetra.common.R;

/**
 * The constant name and the tag are separate values, and for several rows they differ. Lookups by
 * string must use the tag, never name() or valueOf().
 */
public enum DeviceModel {
    /**
     * Arguments are positional: tag, camera name, name string resource, list icon, first-step
     * image, first-step voice file, second-step image, second-step voice file, second-step text
     * resource, Wi-Fi connect image, set-name image, small list icon. A2 carries the tag "A3", so
     * getDeviceType("A3") yields A2 and getDeviceType("A2") yields null.
     */
    A2("A3", "A3", R.string.device_type_A2, R.drawable.equipment_icon_a2, R.drawable.light_a3s, "GreenFlashes.mp3",
            R.drawable.reset_icon_a3s, "PressSettingBtn.mp3", R.string.DeviceAddSecond_text ,R.drawable.wifi_icon_a3s
            , R.drawable.equipment_icon_a2
            ,R.drawable.home_icon_a2),
    A5("A5", "A5", R.string.device_type_A5, R.drawable.list_group_icon_a5, R.drawable.equipment_icon_a5,
            "GreenFlashes.mp3", R.drawable.wifi_icon_socket, "PressSettingBtn.mp3", R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_a5,
            R.drawable.equipment_icon_a5,
            R.drawable.home_icon_a5),
    /**
     * R1S's tag is "R2", while its camera name is "R1S". getDeviceType("R2") returns R1S and
     * getDeviceType("R1S") returns null.
     */
    R1S("R2", "R1S", R.string.device_type_R1S, R.drawable.equipment_icon_r2s, R.drawable.light_r2s, "RES_GreenFlashes.mp3",
            R.drawable.reset_icon_r2s, "RES_PressSettingBtn.mp3", R.string.DeviceAddSecond_text,R.drawable.wifi_icon_r2s,
            R.drawable.equipment_icon_r2s,
            R.drawable.home_icon_r2s),
    /**
     * The rows from here through QT2 pass "" for both voice files. getFirstStepVoice and
     * getSecondStepVoice then return an empty string rather than null.
     */
    R2P("R2P", "R2P", R.string.device_type_R2P, R.drawable.equipment_icon_r2p, R.drawable.light_r2p, "", R.drawable.reset_icon_r2p,"",R.string.DeviceAddSecond_text,R.drawable.wifi_icon_r2p,R.drawable.equipment_icon_r2p,R.drawable.home_icon_r2p),
    Q1("Q1", "Q1", R.string.device_type_Q1, R.drawable.equipment_icon_q1, R.drawable.light_q1, "", R.drawable.reset_icon_q1,"",R.string.DeviceAddSecond_text,R.drawable.wifi_icon_q1,R.drawable.equipment_icon_q1,R.drawable.home_icon_q1),
    E1("E1", "E1", R.string.device_type_E1, R.drawable.equipment_icon_q1, R.drawable.light_q1, "", R.drawable.reset_icon_q1,"",R.string.DeviceAddSecond_text,R.drawable.wifi_icon_q1,R.drawable.equipment_icon_q1,R.drawable.home_icon_q1),
    E2("E2", "E2", R.string.device_type_E2, R.drawable.equipment_icon_q1, R.drawable.light_q1, "", R.drawable.reset_icon_q1,"",R.string.DeviceAddSecond_text,R.drawable.wifi_icon_q1,R.drawable.equipment_icon_q1,R.drawable.home_icon_q1),
    Q1P("Q1P", "Q1 Pro", R.string.device_type_Q1_Pro, R.drawable.equipment_icon_q1pro, R.drawable.light_q1pro, "", R.drawable.reset_icon_q1pro,"",R.string.DeviceAddSecond_text,R.drawable.wifi_icon_q1pro,R.drawable.equipment_icon_q1pro,R.drawable.home_icon_q1pro),
    /**
     * Q2, Q3 and Q2P share device_type_Q1_Pro with Q1P as their name resource, so getDeviceName
     * alone cannot tell these four apart. Compare the constant or its tag instead.
     */
    Q2("Q2", "Q2", R.string.device_type_Q1_Pro, R.drawable.list_group_icon_q2, R.drawable.light_q1pro, "", R.drawable.equipment_icon_q2,"",R.string.DeviceAddSecond_text,R.drawable.equipment_icon_q2,R.drawable.equipment_icon_q2,R.drawable.home_icon_q2),
    Q3("Q3", "Q3", R.string.device_type_Q1_Pro, R.drawable.list_group_icon_q2, R.drawable.light_q1pro, "", R.drawable.equipment_icon_q2,"",R.string.DeviceAddSecond_text,R.drawable.equipment_icon_q2,R.drawable.equipment_icon_q2,R.drawable.home_icon_q2),
    Q2P("Q2P", "Q2 Pro", R.string.device_type_Q1_Pro, R.drawable.list_group_icon_q2, R.drawable.light_q1pro, "", R.drawable.reset_icon_q1pro,"",R.string.DeviceAddSecond_text,R.drawable.equipment_icon_q2pro,R.drawable.equipment_icon_q2pro,R.drawable.home_icon_q2pro),
    QT2("QT2", "QT2", R.string.device_type_QT_2, R.drawable.equipment_icon_qt2, R.drawable.light_q2, "", R.drawable.reset_icon_q2,"",R.string.DeviceAddSecond_text,R.drawable.equipment_icon_qt2,R.drawable.equipment_icon_qt2 ,R.drawable.home_icon_qt2),
    /**
     * QJ's tag is "D1" and its camera name is "". Rows from here on pass 0 for missing images and
     * texts. 0 is Android's null resource ID, so a caller should check for it before loading any
     * of these resources.
     */
    QJ("D1", "", R.string.Bullet, R.drawable.equipment_icon_d1, 0, "", 0,"",0,0,R.drawable.home_icon_d1,R.drawable.equipment_icon_d1),
    S1("S1", "", R.string.device_type_S1, R.drawable.equipment_icon_s1, 0, "",0,"",0,R.drawable.wifi_icon_s1,R.drawable.equipment_icon_s1,R.drawable.home_icon_s1),
    G3("G3", "", R.string.device_type_G3, R.drawable.equipment_icon_g3, 0, "",0,"",0,R.drawable.wifi_icon_g3s,R.drawable.equipment_icon_g3,R.drawable.home_icon_g3),
    TMC1("TMC1", "", R.string.device_type_G3, R.drawable.equipment_icon_g3, 0, "",0,"",0,R.drawable.wifi_icon_g3s,R.drawable.equipment_icon_g3,R.drawable.home_icon_g3),
    G6("G6", "", R.string.device_type_G6, R.drawable.equipment_icon_g3, 0, "",0,"",0,R.drawable.wifi_icon_g3s,R.drawable.equipment_icon_g3,R.drawable.home_icon_g3),
    G7("G7", "", R.string.device_type_G7, R.drawable.equipment_icon_g3, 0, "",0,"",0,R.drawable.wifi_icon_g3s,R.drawable.equipment_icon_g3,R.drawable.home_icon_g3),
    /**
     * The tag uses a hyphen ("G6-M"), so getDeviceType("G6_M") returns null.
     */
    G6_M("G6-M", "", R.string.device_type_G6_M, R.drawable.equipment_icon_g3, 0, "",0,"",0,R.drawable.wifi_icon_g3s,R.drawable.equipment_icon_g3,R.drawable.home_icon_g3),
    OD("OD", "OD", R.string.pel_feed_device, R.drawable.equipment_icon_petfeed, R.drawable.cam_icon_petfeed,
            "GreenFlashes.mp3", R.drawable.reset_icon_petfeed, "PressSettingBtn.mp3", R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_feeder,
            R.drawable.equipment_icon_feeder,R.drawable.home_icon_feeder_d),
    I9("I9", "", R.string.device_lock_one, R.drawable.equipment_icon_i9, 0, "",0,"",0,0,R.drawable.equipment_icon_i9,R.drawable.home_icon_i9),
    I9P("I9P", "", R.string.device_lock_PRO, R.drawable.equipment_icon_i9, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_i9,R.drawable.home_icon_i9),
    /**
     * The tag is "I9P-H", not the constant name. The same pattern holds for I9MH with "I9M-H".
     */
    I9PH("I9P-H", "", R.string.device_lock_PRO, R.drawable.equipment_icon_i9, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_i9,R.drawable.home_icon_i9),
    L5("L5", "", R.string.device_lock_three, R.drawable.equipment_icon_l5, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_l5,R.drawable.home_icon_l5),
    L5P("L5P", "", R.string.device_lock_l5P, R.drawable.equipment_icon_l5pro, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_l5pro,R.drawable.home_icon_l5pro),
    L6("L6", "", R.string.device_lock_l6, R.drawable.equipment_icon_l6, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_l6,R.drawable.home_icon_l6),
    L6P("L6P", "", R.string.device_lock_l6P, R.drawable.equipment_icon_l6pro, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_l6pro,R.drawable.home_icon_l6pro),
    L6PH("L6PH", "", R.string.device_lock_l6P, R.drawable.equipment_icon_l6pro, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_l6pro,R.drawable.home_icon_l6pro),
    Q7("Q7", "", R.string.device_lock_Q7, R.drawable.equipment_icon_q7, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_q7,R.drawable.home_icon_q7),
    Q7P("Q7P", "", R.string.device_lock_Q7P, R.drawable.equipment_icon_q7pro, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_q7pro,R.drawable.home_icon_q7pro),
    I9M("I9M", "", R.string.device_lock_I9M, R.drawable.equipment_icon_i9m, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_i9m,R.drawable.home_icon_i9m),
    I10M("I10M", "", R.string.device_lock_I1M, R.drawable.equipment_icon_i9m, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_i9m,R.drawable.home_icon_i9m),
    S50("S50", "", R.string.device_lock_S50, R.drawable.equipment_icon_i9m, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_i9m,R.drawable.home_icon_i9m),
    F5("F5", "", R.string.device_lock_f5, R.drawable.equipment_icon_i9m, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_i9m,R.drawable.home_icon_i9m),
    I20M("I20M", "", R.string.device_lock_I2M, R.drawable.equipment_icon_i9m, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_i9m,R.drawable.home_icon_i9m),
    I9MH("I9M-H", "", R.string.device_lock_I9M, R.drawable.equipment_icon_i9m, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_i9m,R.drawable.home_icon_i9m),
    B1("B1", "", R.string.device_b1, R.drawable.equipment_icon_b1, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_b1,R.drawable.home_icon_b1_n),
    C1("C1", "C1", R.string.device_smart_plug, R.drawable.list_group_icon_socket, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_socket,R.drawable.home_icon_socket),
    MPK4("MPK4", "MP-K4", R.string.device_smart_plug, R.drawable.equipment_icon_c3, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_c3,R.drawable.home_icon_c3_n),
    CH1("CH1", "CH1", R.string.device_ch_ly100, R.drawable.home_icon_airdryer, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.home_icon_airdryer,R.drawable.home_icon_airdryer),
    CH2("CH2", "CH2", R.string.device_ch_ly500, R.drawable.home_icon_airdryer, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.home_icon_airdryer,R.drawable.home_icon_airdryer),
    CH1M("CH1M", "CH1M", R.string.device_ch_ly100M, R.drawable.home_icon_airdryer, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.home_icon_airdryer,R.drawable.home_icon_airdryer),
    CH2M("CH2M", "CH2M", R.string.device_ch_ly500M, R.drawable.home_icon_airdryer, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.home_icon_airdryer,R.drawable.home_icon_airdryer),
    TC("TC", "TC", R.string.device_tc, R.drawable.home_icon_airdryer, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.home_icon_airdryer,R.drawable.home_icon_airdryer),
    EL100("EL100", "EL100", R.string.device_el, R.drawable.equipment_icon_el100, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_el100,R.drawable.equipment_icon_el100),
    CL100("CL100", "CL100", R.string.device_cl100, R.drawable.equipment_icon_cl100, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_cl100,R.drawable.equipment_icon_cl100),
    CL200("CL200", "CL200", R.string.device_cl200, R.drawable.equipment_icon_cl200, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_cl200,R.drawable.equipment_icon_cl200),
    /**
     * The tag is "200A", so getDeviceType("CL200A") returns null, while the camera name is
     * "CL200A".
     */
    CL200A("200A", "CL200A", R.string.device_cl200A, R.drawable.equipment_icon_cl200, 0, "",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_cl200,R.drawable.equipment_icon_cl200),
    /**
     * The tag is "GW". This is the only constant that isGateway accepts.
     */
    GW5("GW","GW",R.string.device_gw5,R.drawable.pro_gateway_gw05,0,"",0,"",0,R.drawable.wifi_icon_i9m,R.drawable.pro_gateway_gw05,R.drawable.pro_gateway_gw05),
    /**
     * The rows from GK1 to GRM pass the same drawable as list icon and first-step image, 0 for the
     * second-step image, and a tips string instead of DeviceAddSecond_text as the second-step
     * text.
     */
    GK1("G-K1","G-K1",R.string.device_GK1,R.drawable.reset_icon_k1,R.drawable.reset_icon_k1,"",0,"",R.string.add_sensor_one_switch_tips_first,R.drawable.wifi_icon_i9m,R.drawable.reset_icon_k1,R.drawable.reset_icon_k1),
    GK2("G-K2","G-K2",R.string.device_GK2,R.drawable.reset_icon_k2,R.drawable.reset_icon_k2,"",0,"",R.string.add_sensor_one_switch_tips_first,R.drawable.wifi_icon_i9m,R.drawable.reset_icon_k2,R.drawable.reset_icon_k2),
    GK3("G-K3","G-K3",R.string.device_GK3,R.drawable.reset_icon_k3,R.drawable.reset_icon_k3,"",0,"",R.string.add_sensor_one_switch_tips_first,R.drawable.wifi_icon_i9m,R.drawable.reset_icon_k3,R.drawable.reset_icon_k3),
    GSK4("G-S-K4","G-S-K4",R.string.device_GSK4,R.drawable.reset_icon_k4,R.drawable.reset_icon_k4,"",0,"",R.string.add_sensor_one_switch_tips_first,R.drawable.wifi_icon_i9m,R.drawable.pro_soc_sce,R.drawable.reset_icon_k4),
    GSK6("G-S-K6","G-S-K6",R.string.device_GSK6,R.drawable.reset_icon_k4,R.drawable.reset_icon_k4,"",0,"",R.string.add_sensor_one_switch_tips_first,R.drawable.wifi_icon_i9m,R.drawable.pro_soc_sce6,R.drawable.reset_icon_k4),
    GC1("G-C1","G-C1",R.string.device_GC1,R.drawable.reset_icon_c1,R.drawable.reset_icon_c1,"",0,"",R.string.add_socket_tips_first_tips,R.drawable.wifi_icon_i9m,R.drawable.reset_icon_c1,R.drawable.reset_icon_c1),
    GMC("G-MC","G-MC",R.string.device_GMC,R.drawable.reset_icon_mc100,R.drawable.reset_icon_mc100,"",0,"",R.string.add_sensor_tips_first_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_mc100,R.drawable.reset_icon_mc100),
    GWA("G-WA","G-WA",R.string.device_GWA,R.drawable.reset_icon_wa100,R.drawable.reset_icon_wa100,"",0,"",R.string.add_sensor_tips_first_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_wa100,R.drawable.reset_icon_wa100),
    GIR("G-IR","G-IR",R.string.device_GIR,R.drawable.reset_icon_ir100,R.drawable.reset_icon_ir100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_ir100,R.drawable.reset_icon_ir100),
    GSM("G-SM","G-SM",R.string.device_GSM,R.drawable.reset_icon_sm100,R.drawable.reset_icon_sm100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_sm100,R.drawable.reset_icon_sm100),
    GGA("G-GA","G-GA",R.string.device_GGA,R.drawable.reset_icon_ga100,R.drawable.reset_icon_ga100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_ga100,R.drawable.reset_icon_ga100),
    GTE("G-TE","G-TE",R.string.device_GTE,R.drawable.reset_icon_te100,R.drawable.reset_icon_te100,"",0,"",R.string.add_sensor_tips_first_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_te100,R.drawable.reset_icon_te100),
    GSO("G-SO","G-SO",R.string.device_GSO,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    GCM("G-CM","G-CM",R.string.device_GCM,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    GRM("G-RM","G-RM",R.string.device_GRM,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    /**
     * LOCK reuses L6P's list, set-name and small icons. isLock, isI9PSeries and
     * isGatewayCildDevice all accept it.
     */
    LOCK("LOCK","LOCK",R.string.device_LOCK,R.drawable.equipment_icon_l6pro,R.drawable.equipment_icon_l6pro,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.equipment_icon_l6pro,R.drawable.home_icon_l6pro),

    /**
     * WP1 and IYK are accepted by no is/has predicate except the negatively defined hasTalk and
     * hasVoices. HUA6 is accepted only by isSmart among the positive lists.
     */
    WP1("WP1","WP1",R.string.device_WP1,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    GDL("G-DL","G-DL",R.string.device_GDL,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    GSL("G-SL","G-SL",R.string.device_GSL,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    GL1("G-L1","G-L1",R.string.device_GL1,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    GI1("G-I1","G-I1",R.string.device_GI1,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    IYK("IYK","IYK",R.string.device_IYK,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),
    HUA6("HUA6","HUA6",R.string.device_hua6,R.drawable.reset_icon_so100,R.drawable.reset_icon_so100,"",0,"",R.string.add_sensor_tips_first_ir_tips,R.drawable.wifi_icon_i9m,R.drawable.pro_sen_so100,R.drawable.reset_icon_so100),

    /**
     * PIB and SD1 pass 0 for both list icons. SD1 is still accepted by the camera feature
     * predicates such as hasCloudCtrl and isQ1ProSeries.
     */
    PIB("P-IB","P-IB",R.string.device_PIB,0,0,"",0,"",R.string.add_sensor_tips_first_ir_tips,0,R.drawable.pro_soc_sce_spb,0),
    SD1("SD1", "SD1", R.string.device_type_SD1, 0, 0, "", 0,"",R.string.DeviceAddSecond_text,0,R.drawable.equipment_icon_qt2,0);

    /**
     * Accepts the isQ1ProSeries set plus R1S, R2P, Q1, E1 and E2. Null returns false, as in every
     * predicate built from == matches, because no constant equals null.
     */
    public static boolean hasCloudCtrl(DeviceModel type) {
        return type == R1S || R2P == type || Q1 == type || Q1P == type || Q3 == type || Q2 == type || type == Q2P || QT2 == type
                || E1 == type || E2 == type || SD1 == type;
    }

    /**
     * hasCryDetect, hasMusic, hasPerpleDetect and hasVoicesDetect each accept exactly the six
     * constants of isQ1ProSeries. Each list is written out separately, so editing one leaves the
     * others unchanged.
     */
    public static boolean hasCryDetect(DeviceModel type) {
        return type == Q1P || Q3 == type || Q2 == type || type == Q2P || type == QT2 || SD1 == type;
    }

    /**
     * Unlike the cry-detect set, this includes Q1 and leaves out Q2, Q2P and QT2. For example,
     * hasMoveDetect(Q2) is false while hasCryDetect(Q2) is true.
     */
    public static boolean hasMoveDetect(DeviceModel type) {
        return type == Q1 || type == Q1P|| type == Q3 || type == SD1;
    }

    public static boolean hasMusic(DeviceModel type) {
        return type == Q1P || Q3 == type || Q2 == type || type == Q2P || type == QT2 || SD1 == type;
    }

    public static boolean hasPerpleDetect(DeviceModel type) {
        return type == Q1P || Q3 == type || Q2 == type || type == Q2P || type == QT2 || SD1 == type;
    }

    /**
     * Defined by exclusion, so any constant not listed returns true, including G6_M and every lock
     * or sensor. A null argument also returns true, because null differs from all four.
     */
    public static boolean hasTalk(DeviceModel type) {
        return type != G3 && TMC1 != type && type != G6 && type != G7;
    }

    /**
     * Excludes only G3 and TMC1. G6 and G7 therefore get true here but false from hasTalk, and
     * null returns true.
     */
    public static boolean hasVoices(DeviceModel type) {
        return type != G3 && TMC1 != type;
    }

    public static boolean hasVoicesDetect(DeviceModel type) {
        return type == Q1P || Q3 == type || Q2 == type || type == Q2P || type == QT2 || SD1 == type;
    }

    /**
     * Matches A2, whose tag is "A3", as well as A5.
     */
    public static boolean isA5(DeviceModel type) {
        return type == A5 || type == A2;
    }

    /**
     * Equals isA5 combined with isR2S1Series, plus R2P.
     */
    public static boolean isA5Series(DeviceModel type) {
        return type == A5 || type == A2 || type == R2P || type == R1S || E1 == type || E2 == type || Q1 == type;
    }


    /**
     * Accepts the same two constants as isCH2MSeries.
     */
    public static boolean isCH1MPSeries(DeviceModel type) {
        return CH1M == type || CH2M == type;
    }

    public static boolean isCH2MSeries(DeviceModel type) {
        return type == CH1M || type == CH2M;
    }

    /**
     * Only the plain CH1 and CH2. The M variants and TC are not included, and isSmart follows the
     * same split.
     */
    public static boolean isCHSeries(DeviceModel type) {
        return type == CH1 || type == CH2;
    }

    /**
     * Both constants are also accepted by isGatewaySensor and isGatewayCildDevice.
     */
    public static boolean isDoorCurtainSeries(DeviceModel type) {
        return GCM == type || GRM == type;
    }

    public static boolean isDoorbell(DeviceModel type) {
        return B1 == type;
    }

    /**
     * Includes G6_M, which hasTalk still accepts, while G6 and G7 are excluded there.
     */
    public static boolean isG3Series(DeviceModel type) {
        return G3 == type || TMC1 == type || G6 == type || G7 == type || G6_M == type;
    }

    /** The gateway's model, as isGateway tells it. */
    public static final DeviceModel GATEWAY_TYPE = GW5;

    public static boolean isGateway(DeviceModel type) {
        return GW5 == type;
    }

    /**
     * Lists the gateway accessory rows plus L6PH, I9PH and LOCK, which isLock also accepts. WP1,
     * IYK, HUA6 and PIB are not included.
     */
    public static boolean isGatewayCildDevice(DeviceModel type) {
        return GK1 == type || GK2 == type || GK3 == type || GSK4 == type || GSK6 == type || GC1 == type || GMC == type || GWA == type
                || GIR == type || GSM == type || GGA == type || GTE == type || GSO == type || L6PH == type || LOCK == type || I9PH == type
                || GCM == type || GRM == type || GI1 == type || GDL == type || GSL == type || GL1 == type;
    }

    /**
     * Every constant accepted here is also accepted by isGatewayCildDevice. LOCK and the switch,
     * socket and light rows are not included.
     */
    public static boolean isGatewaySensor(DeviceModel type) {
        return GMC == type || GWA == type || GIR == type || GSM == type || GGA == type || GTE == type || GSO == type || L6PH == type
                || I9PH == type || GCM == type || GRM == type;
    }

    /**
     * Tests whether deviceId is a substring of the tag, not whether the two are equal. For
     * example, isHasDeviceId(L6PH, "L6") is true because "L6PH" contains "L6", while
     * isHasDeviceId(L6, "L6PH") is false.
     */
    public static boolean isHasDeviceId(DeviceModel type, String deviceId) {
        if (type == null || TextUtils.isEmpty(deviceId)) {
            return false;
        }

        // A tag set to null through setDeviceTAG would make this call throw.
        return type.getDeviceTAG().contains(deviceId);
    }


    /**
     * Same body and result as isHasDeviceId: a substring test of deviceId within the tag.
     */
    public static boolean isHasDeviceType(DeviceModel type, String deviceId) {
        if (type == null || TextUtils.isEmpty(deviceId)) {
            return false;
        }

        return type.getDeviceTAG().contains(deviceId);
    }

    /**
     * isS50MSeries is this set without I10M, and isS50OrF5 further drops I20M.
     */
    public static boolean isI10MSeries(DeviceModel type) {
        return I10M == type || S50 == type || I20M == type || F5 == type;
    }

    /**
     * Includes B1, which isDoorbell also accepts. isI9MAXH is this set without I9M.
     */
    public static boolean isI9MAX(DeviceModel type) {
        return I9M == type || I9MH == type || B1 == type;
    }

    public static boolean isI9MAXH(DeviceModel type) {
        return I9MH == type || B1 == type;
    }

    /**
     * Includes the gateway child locks L6PH, I9PH and LOCK alongside the four P models.
     */
    public static boolean isI9PSeries(DeviceModel type) {
        return I9P == type || L5P == type || L6P == type || Q7P == type || L6PH == type || I9PH == type || LOCK == type;
    }

    /**
     * Holds the non-P counterparts of the first four entries in isI9PSeries.
     */
    public static boolean isI9Series(DeviceModel type) {
        return I9 == type || L5 == type || L6 == type || Q7 == type;
    }

    /**
     * Both constants are also in isI9PSeries, isGatewaySensor and isLock.
     */
    public static boolean isL6PHSeries(DeviceModel type) {
        return L6PH == type || I9PH == type;
    }

    /**
     * isLampSeries accepts only EL100 from this set.
     */
    public static boolean isLamp(DeviceModel type) {
        return EL100 == type || CL100 == type || CL200 == type || CL200A == type;
    }

    public static boolean isLampSeries(DeviceModel type) {
        return EL100 == type;
    }

    public static boolean isLight(DeviceModel type) {
        return GDL == type || GSL == type || GL1 == type;
    }

    /**
     * Accepts exactly the union of isI9Series, isI9PSeries, isI9MAX and isI10MSeries. A constant
     * added to one of those lists also has to be added here to keep them matching.
     */
    public static boolean isLock(DeviceModel type) {
        return type == I9 || type == L5 || type == L6 || type == Q7 || type == I9P || type == L5P
                || type == L6P || type == Q7P || I9M == type || I9MH == type || I9PH == type
                || I10M == type || S50 == type || F5 == type || I20M == type || B1 == type
                || L6PH == type || LOCK == type;
    }

    public static boolean isPF(DeviceModel type) {
        return type == OD;
    }

    /**
     * isQ1ProSeries without QT2. For example, isQ1Pro(QT2) is false while isQ1ProSeries(QT2) is
     * true.
     */
    public static boolean isQ1Pro(DeviceModel type) {
        return type == Q1P || Q3 == type || Q2 == type || type == Q2P || SD1 == type;
    }

    public static boolean isQ1ProSeries(DeviceModel type) {
        return type == Q1P || Q3 == type || Q2 == type || type == Q2P || type == QT2 || SD1 == type;
    }

    public static boolean isQT2(DeviceModel type) {
        return QT2 == type;
    }

    /**
     * Matches R1S by constant, whose tag is "R2". isA5Series contains this whole set.
     */
    public static boolean isR2S1Series(DeviceModel type) {
        return type == R1S || E1 == type || E2 == type || Q1 == type;
    }

    public static boolean isS1(DeviceModel type) {
        return type == S1;
    }

    public static boolean isS50MSeries(DeviceModel type) {
        return S50 == type || I20M == type || F5 == type;
    }

    public static boolean isS50OrF5(DeviceModel type) {
        return S50 == type || F5 == type;
    }

    /**
     * A subset of isSocketSwitch.
     */
    public static boolean isSceneSwitch(DeviceModel type) {
        return GSK4 == type || GSK6 == type;
    }

    /**
     * Equals isSocketSeries, isCHSeries and isLamp combined, plus HUA6. CH1M, CH2M and TC are not
     * included.
     */
    public static boolean isSmart(DeviceModel type) {
        return C1 == type || MPK4 == type || CH1 == type || CH2 == type || EL100 == type || CL200A == type || CL100 == type
                || CL200 == type || HUA6 == type;
    }

    public static boolean isSocketSeries(DeviceModel type) {
        return C1 == type || MPK4 == type;
    }

    /**
     * GC1 is left out here but included in isSwitchDevice. GSK4 and GSK6 are the reverse.
     */
    public static boolean isSocketSwitch(DeviceModel type) {
        return GK1 == type || GK2 == type || GK3 == type || GSK4 == type || GSK6 == type;
    }

    public static boolean isSwitchDevice(DeviceModel type) {
        return GK1 == type || GK2 == type || GK3 == type || GC1 == type;
    }

    /**
     * Performs the same tag lookup as getDeviceType, line for line.
     */
    public static DeviceModel getDeveiceType(String tag) {
        // Returns null when StringUtils.isEmpty reports the tag empty, before the loop runs.
        if (StringUtils.isEmpty(tag)) {
            return null;
        }
        // Returns the first constant in declaration order whose tag equals the argument exactly,
        // case included. The declared tags are all distinct, so at most one matches, and an
        // unknown tag returns null. A constant whose tag was set to null makes equals throw.
        for (DeviceModel device : values()) {
            if (device.getDeviceTAG().equals(tag)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Not a constructor argument. Every constant starts at false until setResultWifi changes it
     * for all holders of that constant.
     */
    private boolean isResultWifi = false;
    /**
     * 设备名称
     */
    private int deviceName;
    /**
     * Empty for the rows from QJ to I9MH, so callers may receive "" rather than a display string.
     */
    private String cameraName;
    /**
     * Never set by the constructor, so it stays "" until setDeviceUUID is called on that shared
     * constant.
     */
    private String deviceUUID = "";
    /**
     * The only key that getDeviceType, getDeveiceType, isHasDeviceId and isHasDeviceType compare
     * against.
     */
    private String deviceTAG;
    private int listIcon;
    private int listSmallIcon;
    /**
     * A drawable resource ID, or 0 for rows that have no first-step image.
     */
    private int firstStepGif;
    private String firstStepVoice;
    private int secondStepGif;
    private String secondStepVoice;
    private int wifiConnectGif;
    /**
     * A string resource ID, or 0 where the row passes none.
     */
    private int secondStepText;
    private int setNameImg;

    /**
     * Enum constructors are implicitly private, so only the constant rows above call this. It sets
     * ten of the fields by name in a different order from the parameters and leaves deviceUUID and
     * isResultWifi at their defaults.
     */
    DeviceModel(String deviceTAG, String cameraName, int deviceName, int listIcon, int firstStepGif, String firstStepVoice, int secondStepGif, String secondStepVoice, int secondStepText, int wifiConnectGif, int setNameImg,int listSmallIcon) {
        this.deviceTAG = deviceTAG;
        this.deviceName = deviceName;
        this.cameraName = cameraName;
        this.listIcon = listIcon;
        this.firstStepGif = firstStepGif;
        this.firstStepVoice = firstStepVoice;
        this.secondStepGif = secondStepGif;
        this.secondStepText = secondStepText;
        this.secondStepVoice = secondStepVoice;
        this.wifiConnectGif = wifiConnectGif;
        this.setNameImg = setNameImg;
        this.listSmallIcon = listSmallIcon;
    }

    public String getCameraName() {
        return cameraName;
    }

    /**
     * Returns a string resource ID, not text. Several constants share the same ID.
     */
    public int getDeviceName() {
        return deviceName;
    }

    public String getDeviceTAG() {
        return deviceTAG;
    }

    /**
     * Returns "" until setDeviceUUID has been called.
     */
    public String getDeviceUUID() {
        return deviceUUID;
    }

    public int getFirstStepGif() {
        return firstStepGif;
    }

    public String getFirstStepVoice() {
        return firstStepVoice;
    }

    public int getListIcon() {
        return listIcon;
    }

    public int getListSmallIcon() {
        return listSmallIcon;
    }

    public int getSecondStepGif() {
        return secondStepGif;
    }

    public int getSecondStepText() {
        return secondStepText;
    }

    public String getSecondStepVoice() {
        return secondStepVoice;
    }

    public int getSetNameImg() {
        return setNameImg;
    }

    public int getWifiConnectGif() {
        return wifiConnectGif;
    }

    public boolean isResultWifi() {
        return isResultWifi;
    }

    /**
     * Changes the value for every user of this constant for the rest of the process.
     */
    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setDeviceName(int deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Changes which string getDeviceType matches. After setDeviceTAG("X") on A5,
     * getDeviceType("A5") returns null and getDeviceType("X") returns A5. Giving two constants the
     * same tag makes the lookup return the earlier-declared one.
     */
    public void setDeviceTAG(String deviceTAG) {
        this.deviceTAG = deviceTAG;
    }

    /**
     * Stores the value on the shared constant, so two devices of the same model overwrite each
     * other's UUID.
     */
    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setListIcon(int listIcon) {
        this.listIcon = listIcon;
    }

    public void setListSmallIcon(int listSmallIcon) {
        this.listSmallIcon = listSmallIcon;
    }

    /**
     * Like the other setters, this flips the flag for every reader of the constant.
     */
    public void setResultWifi(boolean resultWifi) {
        isResultWifi = resultWifi;
    }

    public void setSetNameImg(int setNameImg) {
        this.setNameImg = setNameImg;
    }

    /**
     * Maps a tag string to its constant, for example "G-K1" to GK1, or to null when the tag is
     * empty or unknown.
     */
    public static DeviceModel getDeviceType(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return null;
        }
        // Linear scan over values(), which returns a fresh array on each call. The cost grows with
        // the number of constants for every lookup.
        for (DeviceModel device : values()) {
            if (device.getDeviceTAG().equals(tag)) {
                return device;
            }
        }
        return null;
    }
}
