/*
 * Spring configuration that is active under every profile except "integrationTest" and enables
 * @Async processing. It defines two thread pools from Spring Boot's shared TaskExecutorBuilder: a
 * general pool and a separate pool for upgrade work.
 */
package com.zalviren.report.web;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.task.TaskExecutorBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Profile("!integrationTest")
@EnableAsync
@Configuration
public class AsyncConfiguration {

    @Lazy
    @Bean({"applicationTaskExecutor", "taskExecutor"})
    public ThreadPoolTaskExecutor applicationTaskExecutor(TaskExecutorBuilder builder) {
        return builder.build();
    }

    @Bean("upgradeTaskExecutor")
    public ThreadPoolTaskExecutor upgradeTaskExecutor(TaskExecutorBuilder builder) {
        // Allows up to 10 threads. On shutdown it waits up to 30 seconds for running tasks to
        // finish. Threads are named "upgrade-1", "upgrade-2" and so on, which makes them easy to
        // spot in thread dumps.
        return builder.maxPoolSize(10)
                .awaitTermination(true)
                .awaitTerminationPeriod(Duration.of(30, TimeUnit.SECONDS.toChronoUnit()))
                .threadNamePrefix("upgrade-")
                .build();
    }

}
