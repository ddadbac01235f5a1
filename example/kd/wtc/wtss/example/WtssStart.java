package kd.wtc.wtss.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sdk.wtc.wtss.business.spi.homepage.SchemaServiceInitializer;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.WtssAppStarter;
import kd.wtc.wtss.common.dto.MobileHomeConf;

/**
 * The start: does the host's part and no more. It logs a user in, seeds a self-service scheme,
 * its staff rule and two common problems into the in-memory store, starts the app as the host
 * does, then reaches the module through the SDK's holder as a form would.
 */
public class WtssStart {

    public static void main(String[] args) {
        RequestContext.set(7L, 100L);
        seed();
        new WtssAppStarter().start();

        SchemaServiceHelper schema = (SchemaServiceHelper) SchemaServiceInitializer.schemaService;
        MobileHomeConf home = schema.getSchemeForHome(10L, "A");
        System.out.println("rule id: " + home.getRuleId());
        for (MobileHomeConf.CommProblem problem : home.getCommProblems()) {
            System.out.println("common problem " + problem.getId() + ": " + problem.getQuestion()
                    + " -> " + problem.getAnswerTag());
        }
        System.out.println("team rule of scheme 10: " + schema.getSchemeForHome(10L, "B"));
    }

    private static void seed() {
        DynamicObject first = row("wtp_attcommproblem", 31L);
        first.set("index", 2);
        first.set("question", "How do I apply for leave?");
        first.set("answer_tag", "Open the leave form from the home page.");
        MemoryStore.save(first);
        DynamicObject second = row("wtp_attcommproblem", 32L);
        second.set("index", 1);
        second.set("question", "Why is a punch missing?");
        second.set("answer_tag", "Apply for a supplementary sign.");
        MemoryStore.save(second);

        DynamicObject rule = row("wtp_mobilerule", 20L);
        rule.set("workspace", "A");
        rule.getDynamicObjectCollection("attcommproblem").addNew().set("fbasedataid_id", 31L);
        rule.getDynamicObjectCollection("attcommproblem").addNew().set("fbasedataid_id", 32L);
        MemoryStore.save(rule);

        DynamicObject scheme = row("wtp_mobilescheme", 10L);
        scheme.set("staffmobilerule", rule);
        MemoryStore.save(scheme);
    }

    private static DynamicObject row(String entity, long id) {
        DynamicObject row = new DynamicObject(entity);
        row.set("id", id);
        return row;
    }
}
