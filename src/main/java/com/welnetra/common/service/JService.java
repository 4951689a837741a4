package com.welnetra.common.service;

import cn.jpush.android.service.JCommonService;

/**
 * 描述:极光推送的相关服务
 */
public class JService extends JCommonService {
}
