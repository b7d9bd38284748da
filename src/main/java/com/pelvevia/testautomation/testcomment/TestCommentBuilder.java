package com.pelvevia.testautomation.testcomment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to build a test comment based on annotations
 */
public class TestCommentBuilder {
    private static Logger logger= LoggerFactory.getLogger(TestCommentBuilder.class);

    /**
     * This is to get comment mapping from annotation
     *
     * @param method test method
     * @return the comment mappings, or null if the method has no @EtapTest annotation
     */
    public  static TestCommentMapping[] getCommentsFromAnnotatedMethod(Method method){
        logger.debug("Retrieving test comment mappings");
        if (method.isAnnotationPresent(EtapTest.class)){

            EtapTest testCommentAnnotation=method.getAnnotation(EtapTest.class);
            return  testCommentAnnotation.commentMapping();

        }else{
            logger.debug("@EtapTest annotation not found");
            return  null;
        }

    }

    /**
     * This method is to create a comment based on annotated object value. dedicated for handling Map,
     * int, String and list. Other type assumed not to be supported
     * @param testComments annotation configuration
     * @param methodName annotated method name
     * @param testClass test class (class where the method belongs)
     * @param objectInstance object instance of test class
     * @param testThrowable Throwable from execution
     * @return a string representing the comment
     */
    public  static  String createComment(List<TestComment> testComments, String methodName, Class testClass, Object objectInstance, Throwable testThrowable){
        StringBuilder sb = new StringBuilder();

        try{
            for (TestComment testComment: testComments){
                // Every comment after the first starts on its own line.
                if (sb.length()>0) sb.append("\n");
                // The title is written before the field is read, so it remains even when the value
                // is skipped or lookup fails.
                sb.append(testComment.getTitle()).append(" ");
                Field field;

                try{
                    // Finds only fields declared directly on testClass, not inherited ones.
                    field=testClass.getDeclaredField(testComment.getFieldName());
                    // Needed to read private fields of the test instance.
                    field.setAccessible(true);
                    Object fieldObject=field.get(objectInstance);

                    // Give a warning if we cannot find a value for the specified field
                    if (fieldObject == null) {
                        logger.warn("No value set for field '{}' specified in test '{} {}'", testComment.getFieldName(),
                        testClass.getName(), methodName);
                        // Only this field is skipped; the remaining comments are still processed.
                        continue;
                    }

                    Class<?> fieldClass= fieldObject.getClass();

                    // check if its map and append each of its entries on a new line
                    if(Map.class.isAssignableFrom(fieldClass)){
                        // Each entry goes on its own line below the title, as list items do.
                        Map mapObject =(Map)fieldObject;
                        logger.info("adding comment - HashMap value: {}", mapObject.toString());
                        mapObject.forEach( (k,v) -> {
                            logger.info("key: {}", k);
                            sb.append("\n").append(k).append(": ").append(v);
                        });

                    }else if (fieldClass.isAssignableFrom(Integer.class)){
                        int intObject= (Integer)fieldObject;
                        logger.info("adding comment - int value: {}", intObject);
                        // With title "Count" and value 5, the output is "Count  5": one space
                        // after the title plus this one.
                        sb.append(" ").append(intObject);
                    }else if(fieldClass.isAssignableFrom(String.class)){
                        String stringObject= (String)fieldObject;
                        logger.info("adding comment - string value: {}", stringObject);
                        sb.append(" ").append(stringObject);
                    }else if (List.class.isAssignableFrom(fieldClass)){
                        List listObject=(List)fieldObject;
                        logger.info("adding comment - list value: {}", listObject);
                        // Each list item goes on its own line below the title.
                        listObject.forEach(listItem -> {
                            sb.append("\n").append(listItem);
                        });
                    }else{
                        // Other types add nothing beyond the title.
                        logger.info("unsupported comment field type: {}", fieldClass.getName());
                    }



                }catch (NoSuchFieldException e){
                    // Lookup failures are logged and the loop moves on to the next comment.
                    logger.error("Cannot find field", e);
                }catch (IllegalAccessException e){
                    logger.error("Cannot access field", e);
                }

            }
        }catch (Exception e){

            // Any other failure ends the loop, but the text built so far is still returned.
            logger.error("Cannot process commenting mappings", e);
        }

        if (testThrowable != null) {
            // Starts on its own line when comment text precedes it; this uses the throwable's
            // toString, not its stack frames.
            if (sb.length()>0) sb.append("\n");
            sb.append("Stacktrace body: ").append(testThrowable);
        }

        return sb.toString();

    }

}
