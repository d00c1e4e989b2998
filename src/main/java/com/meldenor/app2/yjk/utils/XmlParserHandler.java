/*
 * SAX callbacks build a province, city and district tree as elements open. startElement creates
 * each bean and attaches it to its parent at once, using the current province and city fields as
 * insertion points. endElement clears those fields, so children that appear outside an open parent
 * are dropped. After parsing, getDataList returns the list that was filled in place.
 */
package com.meldenor.app2.yjk.utils;

import com.meldenor.app2.json.bean.base.CityBean;
import com.meldenor.app2.json.bean.base.DistrictBean;
import com.meldenor.app2.json.bean.base.ProvinceBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据（assets/province_data.xml）的 SAX 解析：
 * &lt;province name&gt; 下有 &lt;city name&gt;，city 下有 &lt;district name zipcode/&gt;。
 */
public class XmlParserHandler extends DefaultHandler {

    /**
     * Never cleared, so parsing twice with one handler appends a second copy of every province.
     */
    private final List<ProvinceBean> provinceList = new ArrayList<ProvinceBean>();
    private ProvinceBean province;
    private CityBean city;

    /** 解析完后的全部省份 */
    public List<ProvinceBean> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // qName can be empty when the parser is namespace-aware, so localName is used instead.
        String tag = qName == null || qName.length() == 0 ? localName : qName;
        if ("province".equals(tag)) {
            province = new ProvinceBean();
            province.setName(attributes.getValue("name"));
            province.setCityList(new ArrayList<CityBean>());
            // The province is added before its cities are read; the cities are added later through
            // the same reference.
            provinceList.add(province);
        } else if ("city".equals(tag) && province != null) {
            city = new CityBean();
            city.setName(attributes.getValue("name"));
            city.setDistrictList(new ArrayList<DistrictBean>());
            province.getCityList().add(city);
        } else if ("district".equals(tag) && city != null) {
            // A missing attribute gives null from getValue, and that null is stored as it is.
            city.getDistrictList().add(new DistrictBean(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = qName == null || qName.length() == 0 ? localName : qName;
        if ("province".equals(tag)) {
            // Clearing on close stops a later stray city from being attached to a province that
            // has already ended.
            province = null;
        } else if ("city".equals(tag)) {
            city = null;
        }
    }
}
