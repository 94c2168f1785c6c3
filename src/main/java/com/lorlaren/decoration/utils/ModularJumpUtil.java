/*
 * Routes a link to an in-app screen chosen by the last path segment before any "?", reading an id
 * from the query for screens that need one. Both modularJump overloads split the URL the same way
 * and share getParams. The ModularBean one also handles calculator and returns nothing; the String
 * one reports whether the key was recognised. getId is a separate helper that extracts only the id
 * value. For the company and designer keys, context is cast to Activity, so it must be one.
 */
package com.lorlaren.decoration.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorlaren.decoration.bean.ModularBean;
import com.lorlaren.decoration.pages.cases.BuildingCaseDetailActivity;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.decoration.CompanyDetailActivity;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.freeapply.DecorationCalculatorActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据url路径的最后一段跳转对应页面，id从url参数中读取
 */

public class ModularJumpUtil {

    public static void modularJump(Context context, ModularBean modularBean, String title) {
        String[] urls = modularBean.getUrl().split("[?]", 1000);
        String url = "", arguments = "";
        if (urls.length > 0) {
            url = urls[0];
            if (urls.length > 1) {
                arguments = urls[1];
            }
        }
        String[] split = url.split("[/]", 1000);
        String gather = "";
        if (split.length > 1) {
            gather = split[split.length - 1];
        }
        // Keys are matched exactly and are case-sensitive.
        switch (gather) {
            case "free_design":/** 免费设计 */
                NewFreeDesignApplyActivity.start(context, Constants.APP_FREE_DESIGN_FROM_MODULAR, "");
                break;
            case "company":
                // A missing id, or one written as "id=", makes get return null; TextUtils.isEmpty
                // treats that like an empty id, so no screen opens.
                String companyId = getParams(arguments).get("id");
                if (!TextUtils.isEmpty(companyId)) {
                    CompanyDetailActivity.startCompanyDetail((Activity) context, companyId);
                }
                break; /** 公司详情 */
            case "case":
                String caseId = getParams(arguments).get("id");
                if (!TextUtils.isEmpty(caseId)) {
                    CaseDetailActivity2.start(context, caseId, "default", "default");
                }
                break; /** 案例详情 */
            case "building":
                String buildingId = getParams(arguments).get("id");
                if (!TextUtils.isEmpty(buildingId)) {
                    BuildingCaseDetailActivity.start(context, buildingId);
                }
                break; /** 楼盘详情 */
            case "designer":
                String designerId = getParams(arguments).get("id");
                if (!TextUtils.isEmpty(designerId)) {
                    DesignerDetailActivity.start((Activity) context, designerId);
                }
                break; /** 设计师详情 */
            case "calculator":
                DecorationCalculatorActivity.start(context);
                break; /** 计算器 */
            default:
                break;
        }
    }

    /**
     * Same routing without calculator. It returns true whenever the key is recognised, even if id
     * is missing and nothing opens. An empty or null appUrl returns false.
     */
    public static Boolean modularJump(Context context, String appUrl) {
        if (TextUtils.isEmpty(appUrl)) {
            return false;
        }
        boolean flag = false;
        String[] urls = appUrl.split("[?]", 1000);
        String url = "", arguments = "";
        if (urls.length > 0) {
            url = urls[0];
            if (urls.length > 1) {
                arguments = urls[1];
            }
        }
        String[] split = url.split("[/]", 1000);
        String gather = "";
        if (split.length > 1) {
            gather = split[split.length - 1];
        }
        switch (gather) {
            case "free_design":/** 免费设计 */
                flag = true;
                NewFreeDesignApplyActivity.start(context, Constants.APP_FREE_DESIGN_FROM_MODULAR, "");
                break;
            case "company":
                flag = true;
                String companyId = getParams(arguments).get("id");
                if (!TextUtils.isEmpty(companyId)) {
                    CompanyDetailActivity.startCompanyDetail((Activity) context, companyId);
                }
                break; /** 公司详情 */
            case "case":
                flag = true;
                String caseId = getParams(arguments).get("id");
                if (!TextUtils.isEmpty(caseId)) {
                    CaseDetailActivity2.start(context, caseId, "default", "default");
                }
                break; /** 案例详情 */
            case "building":
                flag = true;
                String buildingId = getParams(arguments).get("id");
                if (!TextUtils.isEmpty(buildingId)) {
                    BuildingCaseDetailActivity.start(context, buildingId);
                }
                break; /** 楼盘详情 */
            case "designer":
                flag = true;
                String designerId = getParams(arguments).get("id");
                if (!TextUtils.isEmpty(designerId)) {
                    DesignerDetailActivity.start((Activity) context, designerId);
                }
                break; /** 设计师详情 */
            default:
                break;
        }
        return flag;
    }

    /**
     * Without '?', indexOf gives -1 and the whole string is read as the query. The search stops at
     * the first parameter whose key is id, so "?uid=5&id=9" returns "9".
     */
    public static String getId(String url) {
        String id = null;
        String substring = url.substring(url.indexOf("?") + 1);
        String[] params = substring.split("[&]");
        for (String string : params) {
            if (!TextUtils.isEmpty(string)) {
                //params参数中带有id--代表该url为获取id
                if (string.startsWith("id=")) {
                    // getParams receives this single pair. "id=" on its own has no value part, so
                    // id stays null, but the loop still stops.
                    id = getParams(string).get("id");
                    break;
                }
            }
        }
        return id;
    }

    private static Map<String, String> getParams(String param) {
        // Pairs are split at "&" and then at "=". A pair without a value is skipped, "a=b=c" keeps
        // only "b", and a repeated key keeps its last value.
        Map<String, String> map = new HashMap<>();
        String[] pairs = param.split("[&]");
        for (String string : pairs) {
            String[] split = string.split("[=]");
            if (split.length > 1) {
                map.put(split[0], split[1]);
            }
        }
        return map;
    }
}
