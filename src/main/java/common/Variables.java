package common;

import entity.Setting;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;

/**
 * What the forms share: one entity manager on the accounting database, and its setting row.
 */
public class Variables {

    private static EntityManager entityManager;

    public static EntityManager getEntityManager() {
        if (entityManager == null) {
            entityManager = Persistence.createEntityManagerFactory("accountingPU").createEntityManager();
        }
        return entityManager;
    }

    public static Setting getSetting() {
        return getEntityManager().createQuery("SELECT s FROM Setting s", Setting.class).getSingleResult();
    }
}
