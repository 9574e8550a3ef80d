package com.store.mdp.util;

/**
 * 坐标工具，本工具类提供一些对地图上的经纬度计算方法
 */
public class CoordinateUtils {

    /**
     * 计算两经纬度点的距离，返回的数据单位 m
     *
     * @param lon1 经度1
     * @param lat1 纬度1
     * @param lon2 经度2
     * @param lat2 纬度2
     * @return 返回两点的距离，即m
     */
    public static double getDistatce(double lon1, double lat1, double lon2,
                                     double lat2) {

        // 地球平均半径
        double R = 6371;

        // 将角度转成弧度
        double deltaLatRad = (lat2 - lat1) * Math.PI / 180;
        double deltaLonRad = (lon2 - lon1) * Math.PI / 180;
        // 得到两个点之间的距离
        double a = Math.sin(deltaLatRad / 2) * Math.sin(deltaLatRad / 2) + Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180) * Math.sin(deltaLonRad / 2) * Math.sin(deltaLonRad / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // 得到最后结果
        double d = R * c;
        // R is in kilometres, so multiplying by 1000 gives metres; one degree of latitude comes to
        // about 111,195 m.
        return d * 1000;
    }
}
