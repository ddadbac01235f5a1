/* Small working replacement of the remote privacy-statement service (hrcs/IHRCSPrivacyService): statements and signatures are store rows. */
package kd.hr.hrcs.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.common.util.RowValues;

public class HRCSPrivacyService {

    /** Statements: id, name, content, page (form id, e.g. "wtss_mobilehomepage"), language (inte_language id; 0 = every language). */
    private static final String STATEMENT = "hrcs_privacystatement";
    /** Signatures: statement (statement id), user (user id), signtime (Date). */
    private static final String SIGNATURE = "hrcs_privacysign";

    /**
     * request {user, system, group: {page: {languageId...}}} → {responseCode "200", data: [{id, name,
     * content, isAgree}]}: per page, the statement for one of the languages, else the one for every
     * language; isAgree "1" when the user has signed it. Two candidate statements for one page and
     * language, or no user, give responseCode "500" with errMessage.
     */
    public Map<String, Object> getPrivacySigningList(Map<String, Object> request) {
        long userId = request == null ? 0L : WTCDynamicObjectUtils.toId(request.get("user"));
        if (userId == 0L) {
            return failure("user is required");
        }
        Object groupObj = request.get("group");
        List<Map<String, Object>> data = new ArrayList<>();
        if (groupObj instanceof Map) {
            for (Map.Entry<?, ?> group : ((Map<?, ?>) groupObj).entrySet()) {
                List<DynamicObject> exact = new ArrayList<>();
                List<DynamicObject> anyLanguage = new ArrayList<>();
                Collection<?> languages = group.getValue() instanceof Collection ? (Collection<?>) group.getValue() : new ArrayList<>();
                for (DynamicObject statement : MemoryStore.query(STATEMENT,
                        new QFilter[]{new QFilter("page", "=", String.valueOf(group.getKey()))}, "id asc")) {
                    long language = RowValues.idOf(statement, "language");
                    if (language == 0L) {
                        anyLanguage.add(statement);
                    } else if (containsId(languages, language)) {
                        exact.add(statement);
                    }
                }
                List<DynamicObject> chosen = exact.isEmpty() ? anyLanguage : exact;
                if (chosen.size() > 1) {
                    return failure("more than one privacy statement for " + group.getKey());
                }
                if (chosen.size() == 1) {
                    DynamicObject statement = chosen.get(0);
                    long statementId = RowValues.idOf(statement, "id");
                    Map<String, Object> item = new HashMap<>();
                    item.put("id", statementId);
                    item.put("name", RowValues.text(statement, "name"));
                    item.put("content", RowValues.text(statement, "content"));
                    item.put("isAgree", signature(statementId, userId) == null ? "0" : "1");
                    data.add(item);
                }
            }
        }
        Map<String, Object> response = new HashMap<>();
        response.put("responseCode", "200");
        response.put("data", data);
        return response;
    }

    /**
     * requests [{user, system, id, modifyTime}] → stores (or renews) the user's signature of each
     * statement, signtime = modifyTime (now when absent). A request without a statement id gives
     * "500" without message; an unknown statement or no user gives "500" with errMessage.
     */
    public Map<String, Object> signPrivacy(List<Map<String, Object>> requests) {
        if (requests == null) {
            return failure(null);
        }
        for (Map<String, Object> request : requests) {
            Object idObj = request == null ? null : request.get("id");
            if (idObj == null) {
                return failure(null);
            }
            long statementId = WTCDynamicObjectUtils.toId(idObj);
            long userId = WTCDynamicObjectUtils.toId(request.get("user"));
            if (userId == 0L) {
                return failure("user is required");
            }
            if (MemoryStore.query(STATEMENT, new QFilter[]{new QFilter("id", "=", statementId)}, null).isEmpty()) {
                return failure("privacy statement " + statementId + " does not exist");
            }
            DynamicObject sign = signature(statementId, userId);
            if (sign == null) {
                sign = new DynamicObject(SIGNATURE);
                sign.set("statement", statementId);
                sign.set("user", userId);
            }
            Object time = request.get("modifyTime");
            sign.set("signtime", time instanceof Date ? time : new Date());
            MemoryStore.save(sign);
        }
        Map<String, Object> response = new HashMap<>();
        response.put("responseCode", "200");
        return response;
    }

    private static DynamicObject signature(long statementId, long userId) {
        List<DynamicObject> rows = MemoryStore.query(SIGNATURE, new QFilter[]{
                new QFilter("statement", "=", statementId), new QFilter("user", "=", userId)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean containsId(Collection<?> ids, long id) {
        for (Object value : ids) {
            if (value != null && WTCDynamicObjectUtils.toId(value) == id) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> response = new HashMap<>();
        response.put("responseCode", "500");
        if (message != null) {
            response.put("errMessage", message);
        }
        return response;
    }
}
