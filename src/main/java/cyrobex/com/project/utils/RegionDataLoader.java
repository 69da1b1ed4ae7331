/*
 * Reads provinces, cities and districts from the LitePal tables into three static nested lists
 * whose indices line up: cityNames.get(p) lists the cities of provinceNames.get(p), and
 * districtNames.get(p).get(c) lists the districts of that city. The lists are cleared first, so
 * repeated calls rebuild rather than append.
 */
package cyrobex.com.project.utils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.System_City;
import cyrobex.com.project.database.System_District;
import cyrobex.com.project.database.System_Province;

/**
 * Description: 省市区
 */
public class RegionDataLoader {

    public static List<String> provinceNames = new ArrayList<>();

    public static List<List<String>> cityNames = new ArrayList<>();
    public static List<List<List<String>>> districtNames = new ArrayList<>();

    public static void loadRegions() {
        provinceNames.clear();
        cityNames.clear();
        districtNames.clear();
        List<System_Province> provinces = DataSupport.select("MyId", "ProvinceName")
                .find(System_Province.class);
        // Runs one city query per province and one district query per city.
        for (int i = 0; i < provinces.size(); i++) {
            System_Province province = provinces.get(i);
            provinceNames.add(province.getProvinceName());
            List<System_City> cities = DataSupport.select("MyId", "CityName")
                    .where("ProvinceId = ?", province.getMyId() + "")
                    .find(System_City.class);
            List<String> cityList = new ArrayList<>();
            List<List<String>> districtList = new ArrayList<>();
            for (int j = 0; j < cities.size(); j++) {
                System_City city = cities.get(j);
                cityList.add(city.getCityName());
                // The city list is added once, after its last city; provinces without cities are
                // covered below.
                if (j == cities.size() - 1) {
                    cityNames.add(cityList);
                }
                List<String> districts = new ArrayList<>();
                List<System_District> currentDistricts = DataSupport.select("DistrictName")
                        .where("CityId = ?", city.getMyId() + "")
                        .find(System_District.class);
                // A city with no districts gets a single empty-string entry, keeping the district
                // lists aligned with the city list.
                if (currentDistricts.size() == 0) {
                    districts.add("");
                    districtList.add(districts);
                }
                DataSupport.findBySQL();
                for (int k = 0; k < currentDistricts.size(); k ++) {
                    districts.add(currentDistricts.get(k).getDistrictName());
                    if (k == currentDistricts.size() - 1) {
                        districtList.add(districts);
                    }
                }
            }
            // A province with no cities still adds an empty city list and an empty district list,
            // so the indices stay aligned.
            if (cities.size() == 0) {
                cityNames.add(cityList);
            }
            districtNames.add(districtList);
        }
    }
}
