package com.veldania.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Product specification parser.
 */
class SpecificationParser {

    /**
     * Builds the specification json array.
     *
     * @param specification Specification array
     * @return formatted specification json array
     */
    JSONArray buildSpecifications(JSONArray specification) {
        JSONArray productSpecsArray = new JSONArray();
        if (specification == null) {
            return productSpecsArray;
        }
        try {

            // LinkedHashMap keeps groups in the order their group_description first appears. A
            // missing group_description, feature_description, is_key or final_value throws, and
            // the groups appended so far are returned.
            Map<String, FeatureGroup> featureGroupMap = groupByDescription(specification);

            for (String description : featureGroupMap.keySet()) {
                appendSpecification(productSpecsArray, featureGroupMap.get(description));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return productSpecsArray;
    }

    /**
     * Gets a feature group map structure.
     *
     * @param specification specification data.
     * @return feature group map
     * @throws JSONException Json exception
     */
    private Map<String, FeatureGroup> groupByDescription(JSONArray specification) throws JSONException {
        Map<String, FeatureGroup> groupMap = new LinkedHashMap<>();
        for (int i = 0; i < specification.length(); i++) {
            JSONObject specificationObject = specification.getJSONObject(i);
            // Grouping uses the exact string, so descriptions that differ only in case form
            // separate groups.
            String description = specificationObject.getString("group_description");
            FeatureGroup group;
            if (groupMap.containsKey(description)) {
                group = groupMap.get(description);
            } else {
                group = new FeatureGroup(description);
                groupMap.put(description, group);
            }
            addFeature(group, specificationObject);
        }
        return groupMap;
    }

    /**
     * Adds the specification object to the group's feature with the same feature description.
     *
     * @param group  group the feature belongs to
     * @param object specification object
     */
    private void addFeature(FeatureGroup group, JSONObject object) throws JSONException {
        if (group == null) {
            return;
        }
        // Rows sharing a feature_description inside one group are merged, and each row becomes one
        // variant.
        String featureDescription = object.getString("feature_description");
        if (group.getFeatures().containsKey(featureDescription)) {
            FeatureGroup tempGroup = group.getFeatures().get(featureDescription);
            if (tempGroup == null || tempGroup.getItems() == null) {
                return;
            }
            tempGroup.getItems().add(object);
        } else {
            FeatureGroup featureGroup = new FeatureGroup(featureDescription);
            featureGroup.getItems().add(object);
            group.getFeatures().put(featureDescription, featureGroup);
        }
    }

    /**
     * Appends specification.
     *
     * @param parent product specification specification array
     * @param group  Group
     * @throws JSONException
     */
    private void appendSpecification(JSONArray parent, FeatureGroup group) throws JSONException {
        if (group == null || group.getFeatures() == null || group.getFeatures().isEmpty()) {
            return;
        }
        // Both branches emit the same shape, {"group_description", "specification":[feature
        // objects]}. A single feature gives a one-element array.
        if (group.getFeatures().size() > 1) {
            appendGroupSpecifications(parent, group, group.getFeatures());
        } else {
            Iterator<FeatureGroup> iterator = group.getFeatures().values().iterator();
            if (iterator.hasNext()) {
                FeatureGroup feature = iterator.next();
                JSONObject specificationObject = new JSONObject();
                specificationObject.put("group_description", group.getDescription());
                specificationObject.put("specification", buildFeatureArray(feature));
                parent.put(specificationObject);
            }
        }
    }

    /**
     * Appends grouped features.
     *
     * @param parent   specification array
     * @param group    current group
     * @param features child feature map
     * @throws JSONException
     */
    private void appendGroupSpecifications(JSONArray parent, FeatureGroup group, Map<String, FeatureGroup> features) throws JSONException {
        JSONObject groupObject = new JSONObject();
        groupObject.put("group_description", group.getDescription());
        JSONArray featuresArray = new JSONArray();
        for (FeatureGroup featureGroup : features.values()) {
            featuresArray.put(buildFeatureObject(featureGroup));
        }
        groupObject.put("specification", featuresArray);
        parent.put(groupObject);
    }



    /**
     * Extracts the grouped specification data as an array
     * @param group features group
     * @return specification array
     * @throws JSONException
     */
    private JSONArray buildFeatureArray(FeatureGroup group) throws JSONException {
        JSONArray specification = new JSONArray();
        JSONObject feature = new JSONObject();
        feature.put("feature_description", group.getDescription());
        // is_key comes from the first row only. The list is never empty, because a feature group
        // is created together with its first row. For example, rows "General"/"Color"/"Red" and
        // "General"/"Color"/"Blue" give one feature with variants
        // [{"final_value":"Red"},{"final_value":"Blue"}].
        feature.put("is_key", group.getItems().get(0).getString("is_key"));
        JSONArray variantArray = buildVariantArray(group.getItems());
        feature.put("variant", variantArray);
        specification.put(feature);
        return specification;
    }

    /**
     * Extracts the grouped specification data as an object
     * @param group features group
     * @return specification object
     * @throws JSONException
     */
    private JSONObject buildFeatureObject(FeatureGroup group) throws JSONException {
        JSONObject featureObject = new JSONObject();
        featureObject.put("feature_description", group.getDescription());
        featureObject.put("is_key", group.getItems().get(0).getString("is_key"));
        JSONArray variantArray = buildVariantArray(group.getItems());
        featureObject.put("variant", variantArray);
        return featureObject;
    }

    /**
     * Extracts varient information from grouped child elements
     * @param items feature group items
     * @return variants json array
     * @throws JSONException
     */
    private JSONArray buildVariantArray(List<JSONObject> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(new JSONObject().put("final_value", item.getString("final_value")));
        }
        return array;
    }

    /**
     * Used at two levels: a top-level group fills description and features, and a feature fills
     * description and items.
     */
    static class FeatureGroup {
        private String description;
        private List<JSONObject> items;
        private Map<String, FeatureGroup> features;

        FeatureGroup(String description) {
            this.description = description;
            this.items = new ArrayList<>();
            features = new LinkedHashMap<>();
        }

        Map<String, FeatureGroup> getFeatures() {
            return features;
        }

        String getDescription() {
            return description;
        }

        List<JSONObject> getItems() {
            return items;
        }
    }
}
