/*
 * Attaches validation rules to PDM objects and gathers each object's findings into one result per
 * object. Rules come from three lists, merged per object in a fixed order. Inner rules belong to
 * this instance. Outer rules are parsed once per class load from the validaterule.json classpath
 * resource. Dynamic rules are registered through addRule. validate walks a table down to its
 * columns, their defaults and its indexes, makes a fresh rule object for every config whose type
 * is exactly the object's class, and then calls the object's own validate; addRule and
 * setNoModifiedErrorLevel take effect only for validate calls made after them.
 */
package kd.bos.datamodel.pdm.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.datamodel.model.validator.IValidateResult;
import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResult;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * 对PDMObject对象进行验证。
 *
 */
public class PDMValidator {
    private MessageType noModifiedErrorLevel;
    //内部验证规则
    private List<RuleConfig> innerRuleConfigList = new ArrayList<>();
    //动态添加验证规则
    private List<RuleConfig> dynamicRuleConfigList = new ArrayList<>();
    //外部验证规则，从配置文件中获取
    private static List<RuleConfig> outerRuleConfigList = new ArrayList<>(10);

    static {
        // Runs once when the class is initialised, so a load or parse failure thrown here makes
        // the class itself fail to initialise.
        outerRuleConfigList = getOuterRule();
    }

    public void setNoModifiedErrorLevel(MessageType noModifiedErrorLevel) {
        this.noModifiedErrorLevel = noModifiedErrorLevel;
    }

    /**
     * Registers a rule for every later validate call on this instance. pdmObjectName must be
     * Table, Column, Index, PrimaryKey or Default; any other name throws RuntimeException. An
     * unknown rule class raises KDException from setRuleClass, not the declared
     * ClassNotFoundException. The config gets an empty exclude list and empty parameters.
     */
    public void addRule(String pdmObjectName, String validateRuleClassName) throws ClassNotFoundException {
        RuleConfig ruleConfig = new RuleConfig();
        ruleConfig.setRuleClass(validateRuleClassName);
        ruleConfig.setValidateTypeClass(pdmObjectName);
        ruleConfig.exclude = new ArrayList();
        ruleConfig.params = new HashMap();
        dynamicRuleConfigList.add(ruleConfig);
    }

    /**
     * 对PDM对象进行验证。
     *
     */
    public List<IValidateResult> validate(List<PDMObject> pdmObjectList) {
        //遍历PDM对象列表。
        List<IValidateResult> validateResults = new ArrayList<>(pdmObjectList.size());
        for (PDMObject object : pdmObjectList) {
            // Rules are attached first so they are on the object when object.validate() is called
            // below.
            initPDMValidateRule(object);
            // Without setNoModifiedErrorLevel, the object keeps its own level.
            if (noModifiedErrorLevel != null) {
                object.setNoModifiedErrorLevel(noModifiedErrorLevel);
            }
            List<ValidateResultItem> resultList = object.validate();
            //初始化验证结果
            ValidateResult result = new ValidateResult();
            // Results keep the input order, one ValidateResult per object, keyed by the object's
            // name.
            result.setObjectId(object.getName());
            result.addValidateResultItem(resultList);
            //将验证结果加入到验证结果列表。
            validateResults.add(result);
        }
        //返回验证结果列表。
        return validateResults;
    }

    /**
     * Recurses into a table's columns and indexes, and into a column's default, before handling
     * the object itself; the primary key is not walked here. Matching uses class identity, so a
     * subclass of Table picks up no Table rules. Example: a config with type Column and exclude
     * [fid] attaches to every column except one numbered FID, because the number is lower-cased
     * before the lookup.
     */
    private void initPDMValidateRule(PDMObject object) {
        if (object instanceof Table) {
            for (Column col : ((Table) object).getColumns()) {
                initPDMValidateRule(col);
            }
            for (Index idx : ((Table) object).getIndexes()) {
                initPDMValidateRule(idx);
            }
        } else if (object instanceof Column) {
            Default colDefault = ((Column) object).getColDefault();
            if (colDefault != null) {
                initPDMValidateRule(colDefault);
            }
        }

        // Rebuilt for each object, so rules added by addRule since the previous call are included;
        // the order inner, outer, dynamic is also the order in which rules reach the object.
        List<RuleConfig> configList = new ArrayList<>();
        configList.addAll(innerRuleConfigList);
        configList.addAll(outerRuleConfigList);
        configList.addAll(dynamicRuleConfigList);

        for (RuleConfig ruleConfig : configList) {
            if (ruleConfig.validateTypeClass == object.getClass() && !isExcludeRule(ruleConfig.exclude, object)) {
                ValidateRule rule = null;
                try {
                    // Needs an accessible no-argument constructor; otherwise the reflective error
                    // becomes a KDException naming the rule class.
                    rule = (ValidateRule) ruleConfig.ruleClass.newInstance();
                } catch (IllegalAccessException | InstantiationException e) {
                    throw new KDException(BosErrorCode.bOS, "PDMValidator initPDMValidateRule error: load " + ruleConfig.ruleClass.getName() + " error.");
                }
                // Outer configs without a param key pass null here.
                rule.setRuleParameter((Map) ruleConfig.params);
                object.addValidateRule(rule);
            }
        }
    }

    /**
     * Exclude entries must be lower-case, since only the object's number is lower-cased; a null or
     * empty list excludes nothing.
     */
    private boolean isExcludeRule(List<String> excludeObjects, PDMObject object) {
        boolean result = false;
        if (excludeObjects != null && !excludeObjects.isEmpty()) {
            result = excludeObjects.contains(object.getNumber().toLowerCase());
        }
        return result;
    }

    /**
     * Expects a JSON array of objects with keys rule (class name), type (one of the names in
     * setValidateTypeClass), and optional exclude and param. Blank content or an empty array
     * yields no outer rules; a missing resource, a read error or bad JSON raises KDException.
     */
    private static List<RuleConfig> getOuterRule() {
        String ruleConfig = null;
        try (InputStream in = PDMValidator.class.getResourceAsStream("/validaterule.json")) {
            InputStreamReader ir = new InputStreamReader(in);
            char[] buf = new char[1024];
            int size;
            StringBuilder sb = new StringBuilder();
            while ((size = ir.read(buf)) != -1) {
                sb.append(buf, 0, size);
            }
            ruleConfig = sb.toString();
            ir.close();
        } catch (Exception e) {
            throw new KDException(BosErrorCode.bOS, "PDMValidator load validaterule.json error: Can't load validaterule.json");
        }
        if (ruleConfig == null || ruleConfig.trim().length() == 0) {
            return new ArrayList<>();
        }

        List<Map<String, Object>> paramList;
        try {
            paramList = JSONUtils.cast(ruleConfig, List.class);
        } catch (IOException e) {
            throw new KDException(BosErrorCode.bOS, "PDMValidator load validaterule.json error: jsoin convert eror.");
        }
        if (paramList == null || paramList.isEmpty()) {
            return new ArrayList<>();
        }
        List<RuleConfig> ruleConfigList = new ArrayList<>(10);
        // One bad entry, such as an unknown type or class name, aborts the whole load.
        for (Map<String, Object> map : paramList) {
            RuleConfig rule = new RuleConfig();
            rule.setRuleClass((String) map.get("rule"));
            rule.setValidateTypeClass((String) map.get("type"));
            rule.exclude = (List) map.get("exclude");
            rule.params = (Map<String, String>) map.get("param");
            ruleConfigList.add(rule);
        }
        return ruleConfigList;
    }

    private static class RuleConfig {
        Class ruleClass;
        Class validateTypeClass;
        List exclude;
        Map<String, String> params;

        void setRuleClass(String ruleClassName) {
            try {
                ruleClass = Class.forName(ruleClassName);
            } catch (ClassNotFoundException e) {
                throw new KDException(BosErrorCode.bOS, "PDMValidator load " + ruleClassName + " error: ClassNotFoundException.");
            }
        }

        void setValidateTypeClass(String validateType) {
            // Matching is exact and case-sensitive, so "table" throws.
            switch (validateType) {
                case "Table":
                    validateTypeClass = Table.class;
                    break;
                case "Column":
                    validateTypeClass = Column.class;
                    break;
                case "Index":
                    validateTypeClass = Index.class;
                    break;
                case "PrimaryKey":
                    validateTypeClass = PrimaryKey.class;
                    break;
                case "Default":
                    validateTypeClass = Default.class;
                    break;
                default:
                    throw new RuntimeException("invalid ValidateRule type.");
            }
        }
    }
}
